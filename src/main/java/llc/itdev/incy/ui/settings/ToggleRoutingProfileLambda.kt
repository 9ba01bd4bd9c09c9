/*
 * Saves a copy of the routing profile with the name and GeoIP URL currently held in UI state,
 * setting the saving flag true before the call and false after it returns.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

internal class ToggleRoutingProfileLambda(
    private val repository: ProfileController,
    private val routingProfile: RoutingProfile,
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
        // Uses the one-argument form of saveProfile, and no apply step follows the save.
        repository.saveProfile(updated)
        savingState.value = false
    }
}
