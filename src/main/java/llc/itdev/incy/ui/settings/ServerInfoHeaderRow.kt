package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.ui.components.PathBadge
import llc.itdev.incy.presentation.ui.components.StyledText

/**
 * Header row of the server info dialog: an optional path badge followed by the remarks or host.
 */
@Composable
fun ServerInfoHeaderRow(config: VLESSConfig, colors: AppColors) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The badge is drawn only when path() is non-null; pathSubtitle() is passed through
        // unchanged.
        config.path()?.let { path ->
            PathBadge(text = path, subtitle = config.pathSubtitle(), fontSize = 20.sp)
        }
        // Remarks are shown only together with a path; otherwise the host is used
        val displayHost = if (config.path() == null) config.host() else config.remarks() ?: config.host()
        // Example: no path shows the host even if remarks exist; path with null remarks also falls
        // back to the host.
        StyledText(text = displayHost, fontSize = 16.sp, color = colors.secondaryText, fontWeight = FontWeight.SemiBold)
    }
}
