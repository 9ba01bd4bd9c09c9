/*
 * Shows the one toast held in ToastManager's shared state and removes it once its time is up.
 * Reading currentToast during composition makes the host recompose whenever a toast is set or
 * cleared. A LaunchedEffect keyed on the toast runs the timer and clears the state only if that
 * same toast is still current. The toast's type picks both the border tint and the icon from the
 * app's colour scheme, so the frame and the icon always match.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import llc.itdev.incy.presentation.theme.LocalAppColors

/** Shows the toast ToastManager holds, coloured by its type, and clears it after durationMs. */
@Composable
fun ToastHost(modifier: Modifier = Modifier) {
    // With no toast the composable returns before emitting anything, so the host takes no space
    // between toasts.
    val toast = ToastManager.currentToast.value ?: return
    // The effect restarts whenever its key changes, so each new toast object starts its own delay
    // and the previous timer is cancelled.
    LaunchedEffect(toast) {
        delay(toast.durationMs)
        // A newer toast may have replaced this one meanwhile; it keeps its own time.
        if (ToastManager.currentToast.value === toast) ToastManager.currentToast.value = null
    }
    val colors = LocalAppColors.current
    // The when is used as a value over an enum, so it must cover every ToastType; adding a type
    // without a branch here will not compile.
    val (tint, icon) = when (toast.type) {
        ToastType.SUCCESS -> colors.success to Icons.Default.CheckCircle
        ToastType.ERROR -> colors.error to Icons.Default.Error
        ToastType.INFO -> colors.primary to Icons.Default.Info
    }
    val shape = RoundedCornerShape(12.dp)
    // Modifier order matters: the first padding leaves a margin outside the shadow and border, and
    // the last padding spaces the icon and text inside the outline.
    Row(
        modifier
            .padding(16.dp)
            .softShadow(8.dp, shape)
            .background(colors.surfaceVariant, shape)
            .border(1.dp, tint, shape)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description is used because the message text beside the icon carries the
        // meaning.
        Icon(icon, null, Modifier.size(18.dp), tint = tint)
        Spacer(Modifier.width(10.dp))
        Text(toast.message, color = colors.textPrimary, fontSize = 13.sp)
    }
}
