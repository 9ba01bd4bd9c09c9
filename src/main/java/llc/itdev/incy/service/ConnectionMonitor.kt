/*
 * Lets callers re-check the core by delegating to VpnController.checkAlive.
 */
package llc.itdev.incy.service

/** Re-reads the core: a connection whose core process has exited turns into an error. */
class ConnectionMonitor {
    fun refresh() = VpnController.checkAlive()
}
