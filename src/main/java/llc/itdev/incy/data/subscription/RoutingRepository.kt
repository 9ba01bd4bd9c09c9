/*
 * Loads routing profiles from a JSON file into StateFlows once, at construction. After every
 * change it writes the whole file back under the instance lock, so the in-memory list and the file
 * change together. The file holds the selected id and the array of profiles. A missing or empty
 * file yields a single global Default profile, which is stored at once. The class also builds the
 * core's domain strategy string and downloads a profile's geo data files into that profile's
 * folder.
 */
package llc.itdev.incy.data.subscription

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.DomainStrategy
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.RoutingType
import llc.itdev.incy.platform.AppPlatform
import org.json.JSONArray
import org.json.JSONObject

/** The same store under the name some view model slices use. */
typealias ConfigStore = RoutingRepository

/**
 * The routing profiles and the selected one, kept in a JSON file in the app folder. Each profile's
 * geo files live in `geo/<profile id>`, the shared ones in `geo`. A default profile exists from the start.
 */
class RoutingRepository(private val file: File, preferences: PreferencesManager) {
    constructor(preferences: PreferencesManager) : this(File(AppPlatform.dataDir, "routing_profiles.json"), preferences)

    private val _profiles = MutableStateFlow<List<RoutingProfile>>(emptyList())
    private val selectedId = MutableStateFlow(DEFAULT_ID)

    val profiles: StateFlow<List<RoutingProfile>> = _profiles.asStateFlow()
    val selectedProfileId: StateFlow<String> = selectedId.asStateFlow()
    /**
     * Recomputed whenever either flow changes. It falls back to the first profile for an unknown
     * id and is null only while the list is empty.
     */
    val selectedProfile: Flow<RoutingProfile?> =
        combine(_profiles, selectedId) { list, id -> list.firstOrNull { it.id == id } ?: list.firstOrNull() }

    init {
        if (file.exists()) {
            // If the file is not valid JSON, JSONObject throws here and the repository cannot be
            // constructed.
            val o = JSONObject(file.readText())
            val arr = o.optJSONArray("profiles") ?: JSONArray()
            _profiles.value = List(arr.length()) { fromJson(arr.getJSONObject(it)) }
            // A missing selected key gives the default id. An id that is not in the list is kept,
            // and selected() and selectedProfile then use the first profile instead.
            selectedId.value = o.optString("selected", DEFAULT_ID)
        }
        if (_profiles.value.isEmpty()) {
            _profiles.value = listOf(RoutingProfile(id = DEFAULT_ID, name = "Default", type = RoutingType.GLOBAL, isDefault = true))
            store()
        }
    }

    /**
     * Rewrites the entire file each time, indented by two spaces. The parent folder is created
     * first in case it does not exist yet.
     */
    private fun store() = synchronized(this) {
        file.parentFile?.mkdirs()
        val o = JSONObject().put("selected", selectedId.value).put("profiles", JSONArray(_profiles.value.map(::toJson)))
        file.writeText(o.toString(2))
    }

    fun getProfile(id: String): RoutingProfile? = _profiles.value.firstOrNull { it.id == id }

    /** Adds [profile] or replaces the one with its id. */
    fun saveProfile(profile: RoutingProfile) {
        synchronized(this) {
            val list = _profiles.value
            // Replacing keeps the profile at its position in the list; a new id is appended at the
            // end.
            _profiles.value = if (list.any { it.id == profile.id }) list.map { if (it.id == profile.id) profile else it } else list + profile
            store()
        }
    }

    fun deleteProfile(id: String) {
        synchronized(this) {
            _profiles.value = _profiles.value.filterNot { it.id == id }
            // Deleting the selected profile moves the selection to the first remaining one, or to
            // the default id when none remain. The list itself may become empty here, unlike at
            // construction.
            if (selectedId.value == id) selectedId.value = _profiles.value.firstOrNull()?.id ?: DEFAULT_ID
            store()
        }
    }

    fun selectProfile(id: String) {
        synchronized(this) { selectedId.value = id; store() }
    }

    /** Marks [id] as the one default profile. */
    fun setDefaultProfile(id: String) {
        synchronized(this) {
            // Every other profile loses the flag, so at most one profile is the default. An
            // unknown id leaves none marked.
            _profiles.value = _profiles.value.map { it.copy(isDefault = it.id == id) }
            store()
        }
    }

    /** The profile as the JSON object this file stores, or null if there is none with [id]. */
    fun profileJson(id: String): String? = getProfile(id)?.let { toJson(it).toString(2) }

    private fun selected(): RoutingProfile? = getProfile(selectedId.value) ?: _profiles.value.firstOrNull()

    /** The selected profile's domain strategy as the core spells it. */
    fun domainStrategy(): String = when (selected()?.domainStrategy) {
        DomainStrategy.IP_IF_NON_MATCH -> "IPIfNonMatch"
        DomainStrategy.IP_ON_DEMAND -> "IPOnDemand"
        else -> "AsIs"
    }

    fun getGeoDir(profile: RoutingProfile): File = File(File(AppPlatform.dataDir, "geo"), profile.id)
    fun getFallbackGeoDir(profile: RoutingProfile): File = File(AppPlatform.dataDir, "geo")

    /** Creates the shared geo folder and the default profile's one. */
    fun ensureDefaultGeoFiles() {
        // Uses the profile marked default, otherwise the selected or first one. With no profiles
        // at all, nothing is created.
        val default = _profiles.value.firstOrNull { it.isDefault } ?: selected() ?: return
        getFallbackGeoDir(default).mkdirs()
        getGeoDir(default).mkdirs()
    }

    /** Downloads geoip.dat and geosite.dat from the profile's URLs (those set) into its geo folder. */
    suspend fun downloadGeoFiles(profile: RoutingProfile) = withContext(Dispatchers.IO) {
        val dir = getGeoDir(profile).apply { mkdirs() }
        // Redirects are followed, except from HTTPS to HTTP, as HttpClient.Redirect.NORMAL
        // defines.
        val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        // Blank URLs are skipped, so a profile with only a geoip URL downloads only geoip.dat.
        listOf("geoip.dat" to profile.geoIpUrl, "geosite.dat" to profile.geoSiteUrl).filter { it.second.isNotBlank() }
            .forEach { (name, url) ->
                val tmp = File(dir, "$name.part")
                // The body goes to a .part file first, so a failed download never overwrites the
                // existing data file.
                val response = client.send(HttpRequest.newBuilder(URI(url.trim())).GET().build(), HttpResponse.BodyHandlers.ofFile(tmp.toPath()))
                if (response.statusCode() !in 200..299) {
                    tmp.delete()
                    throw java.io.IOException("HTTP ${response.statusCode()} from $url")
                }
                // The earlier file is replaced only after a 2xx status. A non-2xx status deletes
                // the part file and throws, which skips the remaining file and the timestamp
                // update.
                java.nio.file.Files.move(tmp.toPath(), File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        // The stored copy is read again by id, so edits made in the meantime are kept. Only
        // updatedAt changes, and a profile deleted in the meantime is not added back.
        getProfile(profile.id)?.let { saveProfile(it.copy(updatedAt = System.currentTimeMillis())) }
    }

    internal companion object {
        const val DEFAULT_ID = "default"

        /**
         * optEnum returns d when the key is missing or does not name a constant of E.
         */
        inline fun <reified E : Enum<E>> JSONObject.enumOf(k: String, d: E): E = optEnum(E::class.java, k, d)

        fun JSONObject.list(k: String): List<String> = optJSONArray(k)?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()

        /**
         * Writes every field, with enums by constant name and lists as arrays. A null value such
         * as sourceUrl makes put remove the key, and fromJson reads a missing key back as null.
         */
        fun toJson(p: RoutingProfile): JSONObject = JSONObject()
            .put("id", p.id).put("name", p.name).put("description", p.description).put("type", p.type.name)
            .put("isDefault", p.isDefault).put("isSyncing", p.isSyncing).put("isEnabled", p.isEnabled).put("bypassLan", p.bypassLan)
            .put("remoteDnsType", p.remoteDnsType.name).put("remoteDns", p.remoteDns).put("remoteDnsFallback", p.remoteDnsFallback)
            .put("directDnsType", p.directDnsType.name).put("directDns", p.directDns).put("directDnsFallback", p.directDnsFallback)
            .put("fakeDns", p.fakeDns).put("directDomains", JSONArray(p.directDomains)).put("directIps", JSONArray(p.directIps))
            .put("proxyDomains", JSONArray(p.proxyDomains)).put("proxyIps", JSONArray(p.proxyIps))
            .put("blockDomains", JSONArray(p.blockDomains)).put("blockIps", JSONArray(p.blockIps))
            .put("domainStrategy", p.domainStrategy.name).put("routeOrder", JSONArray(p.routeOrder))
            .put("geoIpUrl", p.geoIpUrl).put("geoSiteUrl", p.geoSiteUrl).put("sourceUrl", p.sourceUrl)
            .put("updateInterval", p.updateInterval).put("updatedAt", p.updatedAt)

        fun fromJson(o: JSONObject): RoutingProfile {
            // Only id is required. Every other field falls back to the value in a profile built
            // from the id alone, so files with missing keys still load.
            val d = RoutingProfile(id = o.getString("id"))
            return d.copy(
                name = o.optString("name", d.name), description = o.optString("description", d.description),
                type = o.enumOf("type", d.type), isDefault = o.optBoolean("isDefault", d.isDefault),
                isSyncing = o.optBoolean("isSyncing", d.isSyncing), isEnabled = o.optBoolean("isEnabled", d.isEnabled),
                bypassLan = o.optBoolean("bypassLan", d.bypassLan), remoteDnsType = o.enumOf("remoteDnsType", d.remoteDnsType),
                remoteDns = o.optString("remoteDns", d.remoteDns), remoteDnsFallback = o.optString("remoteDnsFallback", d.remoteDnsFallback),
                directDnsType = o.enumOf("directDnsType", d.directDnsType), directDns = o.optString("directDns", d.directDns),
                directDnsFallback = o.optString("directDnsFallback", d.directDnsFallback), fakeDns = o.optBoolean("fakeDns", d.fakeDns),
                directDomains = o.list("directDomains"), directIps = o.list("directIps"), proxyDomains = o.list("proxyDomains"),
                proxyIps = o.list("proxyIps"), blockDomains = o.list("blockDomains"), blockIps = o.list("blockIps"),
                domainStrategy = o.enumOf("domainStrategy", d.domainStrategy),
                routeOrder = if (o.has("routeOrder")) o.list("routeOrder") else d.routeOrder,
                geoIpUrl = o.optString("geoIpUrl", d.geoIpUrl), geoSiteUrl = o.optString("geoSiteUrl", d.geoSiteUrl),
                sourceUrl = o.optString("sourceUrl", null), updateInterval = o.optLong("updateInterval", d.updateInterval),
                updatedAt = o.optLong("updatedAt", d.updatedAt),
            )
        }
    }
}
