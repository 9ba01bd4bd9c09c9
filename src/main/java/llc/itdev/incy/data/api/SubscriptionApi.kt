/*
 * Discovers a provider's API from the subscription address and downloads its config, all over one
 * shared HttpClient. resolveApiUrl must run first to get the base that fetchConfig appends /config
 * to.
 */
package llc.itdev.incy.data.api

import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.subscription.configFromJson
import llc.itdev.incy.domain.model.SubscriptionConfig
import org.json.JSONObject

/**
 * The provider's JSON API. Its address is announced at [WELL_KNOWN] on the subscription URL's
 * host; the provider config is `GET <api>/config?device=<hash>`, in the shape of [SubscriptionConfig].
 */
class SubscriptionApi {
    private val client = HttpClient.newBuilder().connectTimeout(TIMEOUT)
        .followRedirects(HttpClient.Redirect.NORMAL).build()

    /** The provider API's URL for the subscription at [base], or null when its host announces none. */
    suspend fun resolveApiUrl(base: String): String? = runCatching {
        val uri = URI(base.trim())
        // Only http and https addresses with a host are looked up; any other address gives null
        // without a request.
        if (uri.scheme !in setOf("http", "https") || uri.host == null) return null
        // WELL_KNOWN starts with a slash, so it replaces the subscription's own path and query. A
        // missing api field reads as empty.
        val api = JSONObject(get(uri.resolve(WELL_KNOWN))).optString("api").trim()
        // A relative api value is resolved against the subscription address, and a trailing slash
        // is dropped so fetchConfig can add /config.
        if (api.isEmpty()) null else uri.resolve(api).toString().trimEnd('/')
    }.getOrNull()

    suspend fun fetchConfig(apiUrl: String, deviceHash: String): Result<SubscriptionConfig> = runCatching {
        // Network errors, non-2xx replies and unreadable JSON all end up as a failed Result.
        configFromJson(get(URI("$apiUrl/config?device=" + URLEncoder.encode(deviceHash, Charsets.UTF_8))))
    }

    /**
     * client.send blocks, so it runs on the IO dispatcher.
     */
    private suspend fun get(uri: URI): String = withContext(Dispatchers.IO) {
        val request = HttpRequest.newBuilder(uri).timeout(TIMEOUT).header("Accept", "application/json").GET().build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()} from $uri")
        response.body()
    }

    private companion object {
        const val WELL_KNOWN = "/.well-known/subscription-api"
        val TIMEOUT: Duration = Duration.ofSeconds(15)
    }
}
