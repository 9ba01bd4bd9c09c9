/*
 * Builds a reusable row body that shows a small download icon beside a localized label, with both
 * tinted in the theme's accent color and spaced 6dp apart.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Returns the content as a lambda rather than drawing it directly, so a caller can pass it as the
 * RowScope content of its own row; colors and strings are read each time that lambda composes.
 */
internal fun profileDownloadRowContent(
    colors: AppColors,
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // A null content description marks the icon as decorative, so accessibility services rely
        // on the label next to it.
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            tint = colors.accent(),
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = strings.downloadLabel(),
            color = colors.accent(),
            fontSize = 13.sp
        )
    }
}
