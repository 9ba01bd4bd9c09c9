/*
 * Supplies a back arrow with no spoken label, tinted with the theme's icon color, as a composable
 * object that callers invoke as icon content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

/**
 * The colors are fixed at construction, so the tint follows the AppColors passed then.
 */
internal class UnlabeledBackIconContent(private val colors: AppColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The AutoMirrored icon flips in right-to-left layouts. A null description means screen
        // readers do not announce it.
        Icon(imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.iconTint())
    }
}
