/*
 * Holds at most one toast in Compose state. Each show call replaces the previous toast, so only
 * the latest message survives.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.runtime.mutableStateOf

object ToastManager {
    internal val currentToast = mutableStateOf<ToastData?>(null)
    
    fun showSuccess(message: String) {
        showToast(message, ToastType.SUCCESS)
    }
    
    fun showError(message: String) {
        showToast(message, ToastType.ERROR)
    }
    
    fun showInfo(message: String) {
        showToast(message, ToastType.INFO)
    }
    
    /**
     * All three public calls rely on the 4000 ms default.
     */
    private fun showToast(message: String, type: ToastType, durationMs: Long = 4000L) {
        currentToast.value = ToastData(message, type, durationMs)
    }
}
