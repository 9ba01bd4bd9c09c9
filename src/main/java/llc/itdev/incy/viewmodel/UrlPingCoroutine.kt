/*
 * Checks a URL with one HEAD request, reporting success with elapsed milliseconds or failure with
 * a reason.
 */
package llc.itdev.incy.viewmodel

import java.net.HttpURLConnection
import java.net.URL

internal suspend fun urlPing(url: String): VpnViewModel.ConnectionCheckResult = try {
    val startTime = System.currentTimeMillis()
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = "HEAD"
        connectTimeout = 5000
        readTimeout = 5000
        // Redirects are not followed, so a 3xx response counts as success on its own.
        instanceFollowRedirects = false
    }

    try {
        connection.connect()
        val responseCode = connection.responseCode
        val duration = System.currentTimeMillis() - startTime
        val success = responseCode in 200..399

        if (success) VpnViewModel.ConnectionCheckResult(true, duration.toInt(), null) else VpnViewModel.ConnectionCheckResult(false, null, "HTTP $responseCode")
    } finally {
        connection.disconnect()
    }
} catch (e: Exception) {
    // Malformed URLs, timeouts and connection errors all become failures carrying the exception
    // message.
    VpnViewModel.ConnectionCheckResult(false, null, e.message ?: "error")
}
