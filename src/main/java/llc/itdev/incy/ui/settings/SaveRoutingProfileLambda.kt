/*
 * Saves a routing profile with the name and GeoIP URL currently held in UI state, and keeps a
 * saving flag raised while the save call runs. When the save succeeds and the profile is active,
 * it then applies the updated profile.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

internal class SaveRoutingProfileLambda(
    private val routingProfile: RoutingProfile,
    private val repository: ProfileController,
    private val savingState: MutableState<Boolean>,
    private val nameState: MutableState<String>,
    private val urlState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        savingState.value = true
        val updated = routingProfile.copy(
            name = nameState.value,
            geoIpUrl = urlState.value
        )
        // a failed save counts as not saved
        val ok = repository.saveProfile(updated, true).getOrDefault(false)
        // The flag is cleared before the apply step, so the UI stops showing progress while an
        // active profile is still being applied.
        savingState.value = false
        if (ok && routingProfile.isActive()) {
            try {
                repository.applyProfile(updated)
            } catch (e: Exception) {
                // errors of the follow-up call are ignored
            }
        }
    }
}
