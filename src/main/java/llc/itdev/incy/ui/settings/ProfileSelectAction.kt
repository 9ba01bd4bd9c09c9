/*
 * Unlike the id-based select action, this passes the whole profile object to
 * controller.selectProfile.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

class ProfileSelectAction(private val controller: ProfileController, private val profile: RoutingProfile) : () -> Unit {
    override fun invoke() {
        controller.selectProfile(profile)
    }
}
