/*
 * Frames the manual-servers dialog content in a rounded, bordered surface colored from the
 * palette; the checked flag and both callbacks pass straight through to
 * ManualServersDialogContent, so this wrapper keeps no state of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun ManualServersDialogSurface(
    palette: AppColors,
    texts: AppStrings,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onButtonClick: () -> Unit,
) {
    // The width is capped at 420 dp rather than fixed, so the surface can shrink to whatever
    // narrower width its parent allows.
    Surface(
        modifier = Modifier
            .widthIn(max = 420.dp),
        shape = RoundedCornerShape(20.dp),
        color = palette.surfaceColor(),
        border = BorderStroke(1.dp, palette.borderColor()),
    ) {
        ManualServersDialogContent(
            palette = palette,
            texts = texts,
            checked = checked,
            onCheckedChange = onCheckedChange,
            onButtonClick = onButtonClick,
        )
    }
}
