/*
 * Callback that asks the controller for a profile's JSON by id and puts it on the system
 * clipboard.
 */
package llc.itdev.incy.ui.settings

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

class CopyProfileAction(private val controller: ProfileController, private val profile: RoutingProfile) : () -> Unit {
    override fun invoke() {
        controller.copyProfile(profile.id) { json ->
            json?.let {
                // A null JSON result skips this, and no clipboard owner is registered.
                Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(it), null)
            }
        }
    }
}
