/*
 * Wraps QrCloseButtonLabel in a TextButton that passes clicks to onClick. Its parameters take
 * strings before colours, the reverse of QrCopyButton.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun QrCloseButton(
    t: AppStrings,
    c: AppColors,
    onClick: () -> Unit,
) = TextButton(onClick = onClick) { QrCloseButtonLabel(t, c) }
