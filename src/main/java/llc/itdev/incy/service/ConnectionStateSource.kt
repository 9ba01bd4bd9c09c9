/*
 * Lets consumers observe the connection state through one StateFlow accessor, without depending on
 * a concrete controller.
 */
package llc.itdev.incy.service

import kotlinx.coroutines.flow.StateFlow
import llc.itdev.incy.domain.model.ConnectionState

/** A source of the connection state; [VpnController] is the one the app runs. */
interface ConnectionStateSource {
    fun connectionState(): StateFlow<ConnectionState>
}
