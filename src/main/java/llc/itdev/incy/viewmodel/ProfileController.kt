/*
 * Holds the routing screen's editor and geo download state, and passes profile storage and
 * selection on to the repository, whose profile list and selected id it exposes unchanged.
 * editProfile opens the editor and reads the geo file times; saveProfile, cancelEditing or
 * deleting the edited profile close it. Geo files are fetched either by applyProfile, only when
 * they are missing, or by updateGeoFiles, which tracks progress and the new file time.
 */
package llc.itdev.incy.viewmodel

import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.service.AppLog

/**
 * The routing screen's state: the stored profiles and the selected one (from [repository]), the
 * profile open in the editor, and the geo data download of that profile.
 */
class ProfileController(private val repository: RoutingRepository) {
    /**
     * True while the editor is open; it is always set and cleared together with _editingProfile.
     */
    private val _isEditing = MutableStateFlow(false)
    private val _editingProfile = MutableStateFlow<RoutingProfile?>(null)
    /**
     * True only while updateGeoFiles runs; applyProfile downloads without setting it.
     */
    private val _isGeoUpdating = MutableStateFlow(false)
    private val _geoLastUpdated = MutableStateFlow<Long?>(null)

    val profiles: StateFlow<List<RoutingProfile>> = repository.profiles
    val activeProfileId: StateFlow<String?> = repository.selectedProfileId
    val isEditing: StateFlow<Boolean> = _isEditing.asStateFlow()
    val editingProfile: StateFlow<RoutingProfile?> = _editingProfile.asStateFlow()
    val isGeoUpdating: StateFlow<Boolean> = _isGeoUpdating.asStateFlow()
    /** When the edited profile's geo files were last written (epoch ms), null if it has none. */
    val geoLastUpdated: StateFlow<Long?> = _geoLastUpdated.asStateFlow()

    /** Stores [profile] (new or changed) and closes the editor; with [apply] it also becomes the selected profile. */
    fun saveProfile(profile: RoutingProfile, apply: Boolean = false): Result<Boolean> = runCatching {
        repository.saveProfile(profile)
        if (apply) repository.selectProfile(profile.id)
        // Reached only when storing and selecting both succeed; on failure the editor stays open
        // and the Result holds the exception.
        cancelEditing()
        true
    }.onFailure { AppLog.e(TAG, "Saving profile ${profile.name} failed: ${it.message}") }

    /** Selects [profile] for the next connection and fetches its geo files if it names URLs and has none yet. */
    suspend fun applyProfile(profile: RoutingProfile) {
        repository.selectProfile(profile.id)
        val hasUrls = profile.geoIpUrl.isNotBlank() || profile.geoSiteUrl.isNotBlank()
        // Selection comes first, so a failed download leaves the profile selected. The download
        // runs only when neither geoip.dat nor geosite.dat exists, and its errors reach the
        // caller, unlike in updateGeoFiles.
        if (hasUrls && geoTime(profile) == null) repository.downloadGeoFiles(profile)
    }

    /** Downloads the geo files [profile] names into its geo folder; a failure is logged. */
    suspend fun updateGeoFiles(profile: RoutingProfile) {
        _isGeoUpdating.value = true
        try {
            repository.downloadGeoFiles(profile)
            // Set only after a successful download; on failure the shown time keeps its old value.
            _geoLastUpdated.value = withContext(Dispatchers.IO) { geoTime(profile) }
        } catch (e: Exception) {
            AppLog.w(TAG, "Geo download for ${profile.name} failed: ${e.message}")
        } finally {
            _isGeoUpdating.value = false
        }
    }

    /**
     * Downloads with the given URLs through a copy that is never stored, so the saved profile
     * keeps its own URLs.
     */
    suspend fun downloadGeoData(profile: RoutingProfile, geoIpUrl: String, geoSiteUrl: String) =
        updateGeoFiles(profile.copy(geoIpUrl = geoIpUrl, geoSiteUrl = geoSiteUrl))

    fun selectProfile(profile: RoutingProfile) = repository.selectProfile(profile.id)
    fun selectProfileId(id: String) = repository.selectProfile(id)

    fun editProfile(profile: RoutingProfile) {
        // Reads the file times on the calling thread.
        _geoLastUpdated.value = geoTime(profile)
        _editingProfile.value = profile
        _isEditing.value = true
    }

    fun editProfileId(id: String) {
        // An unknown id leaves the editor as it is.
        repository.getProfile(id)?.let(::editProfile)
    }

    /** Opens the editor on a new, not yet stored profile. */
    fun createProfile() = editProfile(RoutingProfile())

    fun cancelEditing() {
        _isEditing.value = false
        _editingProfile.value = null
    }

    /**
     * The copy gets a fresh random id and is never the default, so it cannot replace the original
     * or take its default flag.
     */
    fun duplicateProfile(profile: RoutingProfile) =
        repository.saveProfile(profile.copy(id = UUID.randomUUID().toString(), name = "${profile.name} (copy)", isDefault = false))

    fun setDefaultProfile(profile: RoutingProfile) = repository.setDefaultProfile(profile.id)

    fun deleteProfile(profile: RoutingProfile) = deleteProfileId(profile.id)

    fun deleteProfileId(id: String) {
        // Closes the editor first when it holds the deleted profile, so saveProfile cannot store
        // that profile again.
        if (_editingProfile.value?.id == id) cancelEditing()
        repository.deleteProfile(id)
    }

    /** Hands the stored profile as JSON text to [onResult] (null if there is no such profile). */
    fun copyProfile(id: String, onResult: (String?) -> Unit) = onResult(repository.profileJson(id))

    /**
     * Newest modification time of the two geo files in the profile's geo folder, or null when
     * neither exists; e.g. if only geoip.dat exists, its time is the result.
     */
    private fun geoTime(profile: RoutingProfile): Long? =
        listOf("geoip.dat", "geosite.dat").map { File(repository.getGeoDir(profile), it) }
            .filter { it.exists() }.maxOfOrNull { it.lastModified() }

    private companion object {
        const val TAG = "Routing"
    }
}
