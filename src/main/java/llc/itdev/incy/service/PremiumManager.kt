/*
 * Keeps a random device id and the provider API URL in a properties file and talks to that API
 * over java.net.http. registerDevice posts the id and stores the URL only after success. sendEvent
 * and refreshStatus then use the stored URL and do nothing useful before it exists. The premium
 * flag lives only in memory, changed solely by refreshStatus, so each start begins at false.
 * Property reads and writes hold the instance's monitor.
 */
package llc.itdev.incy.service

import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Properties
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import llc.itdev.incy.platform.AppPlatform
import org.json.JSONObject

/**
 * The device's standing with the provider: a random device id (kept in `premium.properties` in the
 * app folder with the provider API it registered at), app events, and the premium status. The
 * status is whatever the provider's server last answered; it starts as "not premium".
 */
class PremiumManager(private val file: File = File(AppPlatform.dataDir, "premium.properties")) {
    /**
     * The file is loaded once, at construction. Later edits to it by others are not seen.
     */
    private val props = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    private val premium = MutableStateFlow(false)
    private val client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build()

    fun premiumState(): StateFlow<Boolean> = premium.asStateFlow()

    /** A random id made on first use and kept from then on. */
    @Synchronized
    fun deviceId(): String = props.getProperty(DEVICE_ID) ?: UUID.randomUUID().toString().also { store(DEVICE_ID, it) }

    /** Registers this device at the provider API [apiUrl], which later events and status checks go to. */
    suspend fun registerDevice(apiUrl: String): Result<Unit> = runCatching {
        // The URL is saved only after the POST succeeds, so a failed registration keeps any
        // earlier URL. The error comes back inside the Result.
        send("$apiUrl/register", JSONObject().put("deviceId", deviceId()))
        synchronized(this) { store(API_URL, apiUrl) }
    }

    /** Reports an app event to the registered provider; a failure is only logged. */
    suspend fun sendEvent(name: String) {
        // With no registered API, nothing is sent.
        val api = apiUrl() ?: return
        runCatching { send("$api/events", JSONObject().put("deviceId", deviceId()).put("event", name)) }
            .onFailure { AppLog.w(TAG, "Event $name not sent: ${it.message}") }
    }

    /** Asks the provider whether this device is premium; without a registered provider it is not. */
    suspend fun refreshStatus() {
        val api = apiUrl() ?: run { premium.value = false; return }
        // The id is URL-encoded for the query. A missing or non-boolean "premium" field counts as
        // false, and on failure the last value stays.
        runCatching { JSONObject(send("$api/premium?device=" + URLEncoder.encode(deviceId(), Charsets.UTF_8), null)) }
            .onSuccess { premium.value = it.optBoolean("premium", false) }
            .onFailure { AppLog.w(TAG, "Premium status not refreshed: ${it.message}") }
    }

    /**
     * Only logs. It does not touch the premium state.
     */
    fun onPremiumConfirmed() = AppLog.i(TAG, "Premium confirmed by the provider")

    private fun apiUrl(): String? = synchronized(this) { props.getProperty(API_URL) }

    private fun store(key: String, value: String) {
        props.setProperty(key, value)
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
    }

    /** POSTs [body] as JSON, or GETs when it is null; returns the response text. */
    private suspend fun send(url: String, body: JSONObject?): String = withContext(Dispatchers.IO) {
        // TIMEOUT bounds the whole request here, while the client's own connect timeout bounds
        // connecting.
        val builder = HttpRequest.newBuilder(URI(url)).timeout(TIMEOUT).header("Accept", "application/json")
        val request = if (body == null) builder.GET().build()
        else builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        // A non-2xx answer becomes an IOException, which every caller turns into a failure through
        // runCatching.
        if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()} from $url")
        response.body()
    }

    private companion object {
        const val TAG = "Premium"
        const val DEVICE_ID = "deviceId"
        const val API_URL = "apiUrl"
        /**
         * A shared limit of 15 s, used both for connecting and for each request.
         */
        val TIMEOUT: Duration = Duration.ofSeconds(15)
    }
}
