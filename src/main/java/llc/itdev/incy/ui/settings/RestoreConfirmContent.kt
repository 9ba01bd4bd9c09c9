/*
 * Renders the confirmation body shown before a backup is restored: a card with the backup's
 * creation date and origin, a card with per-category counts, and two restore mode options. The
 * chosen mode is not kept here; it arrives through the constructor, and each option only reports a
 * click through onSelect, so the caller must rebuild this content with the new mode for the
 * highlight to move.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import llc.itdev.incy.presentation.localization.Strings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupPayload

/**
 * Every input is an immutable constructor property, and the payload is only read through its
 * getters to supply all displayed data.
 */
internal class RestoreConfirmContent(
    private val payload: BackupPayload,
    private val mode: BackupMode,
    private val onSelect: (BackupMode) -> Unit,
    private val strings: Strings,
    private val colors: AppColors,
) {

    /**
     * Stacks the two cards and the two mode options in one column, with 12 dp between them.
     */
    @Composable
    fun Content() {
        // Each flag is true only when mode equals its own constant, so at most one option shows as
        // selected, and a mode matching neither leaves both unselected.
        val modeMerge = mode == BackupMode.MERGE
        val modeReplace = mode == BackupMode.REPLACE

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Backup date and origin
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.cardBackground())
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Keeps only the text of createdAt before the first "T", which drops the time
                // portion of an ISO-style timestamp, or keeps the whole string when there is no
                // "T", then inserts it into the localized pattern.
                Text(
                    text = String.format(strings.restoreDateFormat(), payload.createdAt().substringBefore("T")),
                    color = colors.textColor(),
                    fontSize = 12.sp,
                )
                // Capitalizes only the first character of the origin name, so "phone" becomes
                // "Phone"; an empty name stays empty.
                Text(
                    text = "${payload.originName().replaceFirstChar { it.uppercase() }} · ${payload.originDetails()}",
                    color = colors.textColor(),
                    fontSize = 12.sp,
                )
            }

            // Content counts
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.cardBackground())
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = strings.restoreContentsTitle(),
                    color = colors.textColor(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The rows follow a fixed order, and each count is passed straight from the
                // payload.
                CountRow(icon = Icons.Default.Sync, count = payload.subscriptionCount(), label = strings.subscriptionsLabel())
                CountRow(icon = Icons.Default.Dns, count = payload.serverCount(), label = strings.serversLabel())
                CountRow(icon = Icons.Default.Route, count = payload.routeCount(), label = strings.routesLabel())
                CountRow(icon = Icons.Default.Star, count = payload.favoriteCount(), label = strings.favoritesLabel())
                CountRow(icon = Icons.Default.Settings, count = payload.settingCount(), label = strings.settingsLabel())
            }

            // Mode picker
            ModeOption(
                selected = modeMerge,
                title = strings.mergeModeTitle(),
                description = strings.mergeModeDescription(),
                onClick = { onSelect(BackupMode.MERGE) },
            )
            // Clicking passes REPLACE to the caller but leaves mode unchanged.
            ModeOption(
                selected = modeReplace,
                title = strings.replaceModeTitle(),
                description = strings.replaceModeDescription(),
                onClick = { onSelect(BackupMode.REPLACE) },
            )
        }
    }
}
