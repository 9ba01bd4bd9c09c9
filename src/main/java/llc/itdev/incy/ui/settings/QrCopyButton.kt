/*
 * Wraps QrCopyButtonLabel in a TextButton that calls onClick on tap, so the copy action itself is
 * left to the caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun QrCopyButton(
    c: AppColors,
    t: AppStrings,
    onClick: () -> Unit,
) = TextButton(onClick = onClick) { QrCopyButtonLabel(c, t) }
