/*
 * No-argument callback bound to one profile that passes only its id to controller.deleteProfileId.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

class ProfileIdDeleteAction(private val controller: ProfileController, private val profile: RoutingProfile) : () -> Unit {
    override fun invoke() {
        controller.deleteProfileId(profile.id)
    }
}
