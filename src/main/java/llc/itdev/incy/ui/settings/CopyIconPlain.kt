/*
 * Draws a 16dp copy icon tinted with the palette's accent color. The caller renders it by invoking
 * the instance from composable code.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

class CopyIconPlain(private val colors: AppColors) {
    /**
     * The accessibility description is the fixed literal "Copy" and does not come from AppStrings,
     * so it reads the same in every locale.
     */
    @Composable
    operator fun invoke() = Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = "Copy",
        modifier = Modifier.size(16.dp),
        tint = colors.accent()
    )
}
