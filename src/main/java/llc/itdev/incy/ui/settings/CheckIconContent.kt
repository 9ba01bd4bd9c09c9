/*
 * Draws a 14 dp check-mark icon tinted with the theme accent colour; its null content description
 * gives it no spoken label.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Implementing the composable function type lets callers pass an instance as a content slot or
 * call invoke() directly.
 */
internal class CheckIconContent(private val colors: AppColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent())
    }
}
