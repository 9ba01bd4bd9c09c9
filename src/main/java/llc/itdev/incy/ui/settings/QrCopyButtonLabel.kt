/*
 * Builds the copy button's row content: a 14 dp copy icon, a 6 dp gap, then the semibold copy
 * label, with the icon and text in the same accent colour.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.QrCopyButtonLabel(c: AppColors, t: AppStrings) {
    // A null contentDescription marks the icon as decorative, since the label next to it already
    // names the action.
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = c.accent,
    )
    // The gap is horizontal because the RowScope receiver places the children side by side.
    Spacer(Modifier.width(6.dp))
    Text(t.copyLabel(), color = c.accent, fontWeight = FontWeight.SemiBold)
}
