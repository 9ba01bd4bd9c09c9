/*
 * Immutable record of one toast: its text, kind and duration in milliseconds.
 */
package llc.itdev.incy.presentation.ui.components

data class ToastData(
    val message: String,
    val type: ToastType,
    val durationMs: Long
)
