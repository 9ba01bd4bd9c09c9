/*
 * Draws a settings block where the user picks an app colour theme or a theme supplied by a
 * subscription's server config. It first shows one clickable preview card per AppThemeMode entry,
 * then one row per subscription that has a provider theme. Choices are not stored here: taps are
 * reported through onThemeSelect with the enum constant's name, or through onSelectGlobal with the
 * subscription id, and the caller must pass the new selection back in. All card colours come from
 * screenPalette, while each preview is painted with its own theme's or server's colours. The theme
 * Row and the server rows are emitted straight into the caller's layout, so their stacking depends
 * on that parent.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.parseHexColor

/**
 * Theme selector + server-theme selector.
 *
 * Renders a Row of weighted theme cards followed by one entry per
 * subscription whose config carries a provider theme. A theme card is
 * only shown as selected while no server theme is in use.
 */
@Composable
fun SettingsColumnContent(
    screenPalette: AppColors,
    selectedProfile: AppThemeMode?,
    servers: List<Subscription>,
    selectedGlobalId: String,
    s: AppStrings,
    onThemeSelect: (String) -> Unit,
    onSelectGlobal: (String) -> Unit,
    useServerTheme: Boolean,
) {
    // Each card takes weight 1f, so the width left after the 8dp gaps is split evenly. For
    // example, three entries in a 300dp row leave 284dp, or about 94.7dp per card.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The cards follow the enum's declaration order, so adding an AppThemeMode entry adds a
        // card here with no other change.
        AppThemeMode.entries.forEach { theme ->
            val selected = !useServerTheme && selectedProfile == theme
            // This palette belongs to the card's own theme, not the current screen, so each
            // preview shows the theme it stands for.
            val themeColors = AppColors.forTheme(theme)
            // The clip comes before border and clickable so the press ripple stays inside the 12dp
            // rounded corners.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .border(
                        2.dp,
                        if (selected) screenPalette.primary else screenPalette.border,
                        RoundedCornerShape(12.dp),
                    )
                    .clickable { onThemeSelect(theme.name) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Mini app screen preview
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(themeColors.background)
                        .padding(6.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The preview box is 48dp tall with 6dp padding, which leaves a 36dp-high area
                    // for this fake sidebar-plus-content layout.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        // The sidebar strip is 14dp wide. The 10dp block inside it plus 2dp
                        // padding on each side fills exactly that 14dp.
                        Box(
                            modifier = Modifier
                                .width(14.dp)
                                .fillMaxHeight()
                                .background(themeColors.surface, RoundedCornerShape(3.dp)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The translucent primary tint stands in for a highlighted menu item
                            // in the sidebar.
                            Box(
                                modifier = Modifier
                                    .padding(2.dp)
                                    .size(10.dp, 4.dp)
                                    .background(
                                        themeColors.primary.copy(alpha = 0.3f),
                                        RoundedCornerShape(2.dp),
                                    ),
                            )
                        }
                        // The weight lets the content column take all preview width left after the
                        // 14dp sidebar and the 3dp gap.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                        ) {
                            // The weight makes this panel fill the height the bottom row leaves
                            // free: 36dp minus the 3dp gap minus the 10dp row gives 23dp.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .background(themeColors.surface, RoundedCornerShape(3.dp)),
                            )
                            // Two equally weighted 10dp tiles show the primary tint and the card
                            // colour side by side.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                // A lower alpha than the sidebar block keeps this tile lighter.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(10.dp)
                                        .background(
                                            themeColors.primary.copy(alpha = 0.2f),
                                            RoundedCornerShape(2.dp),
                                        ),
                                )
                                // This tile uses the card colour as is, with no tint.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(10.dp)
                                        .background(themeColors.card, RoundedCornerShape(2.dp)),
                                )
                            }
                        }
                    }
                }
                // The label strip uses the screen palette rather than the previewed theme, so the
                // text stays readable on every card.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (selected) screenPalette.primary.copy(alpha = 0.12f)
                            else screenPalette.card,
                        )
                        .padding(vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label shows theme.label, but the click handler sends theme.name, so the
                    // caller gets the constant's name and not the displayed text.
                    Text(
                        theme.label,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        color = if (selected) screenPalette.primary else screenPalette.textSecondary,
                    )
                }
            }
        }
    }

    // Servers keep their list order. An entry with no config or no providerTheme returns early and
    // emits nothing, not even its spacer.
    servers.forEach { server ->
        val config = server.config ?: return@forEach
        val theme = config.providerTheme ?: return@forEach
        // The highlight only checks the id against selectedGlobalId. It does not look at
        // useServerTheme, unlike the theme cards.
        val selected = selectedGlobalId == server.id
        // This spacer comes before every emitted row, so it also gives the 8dp gap between the
        // theme Row and the first server.
        Spacer(modifier = Modifier.height(8.dp))
        // The clickable comes before the padding, so taps land anywhere in the row, including the
        // 12dp padded edge, and the background fills that edge too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .border(
                    2.dp,
                    if (selected) screenPalette.primary else screenPalette.border,
                    RoundedCornerShape(12.dp),
                )
                .background(
                    if (selected) screenPalette.primary.copy(alpha = 0.08f) else screenPalette.card,
                )
                .clickable { onSelectGlobal(server.id) }
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Three swatches preview the server theme in a fixed order: primary, background, card.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // When parseHexColor returns null for a value, that swatch falls back to the
                // matching screen palette colour instead of failing.
                listOf(
                    parseHexColor(theme.primaryColor) ?: screenPalette.primary,
                    parseHexColor(theme.backgroundColor) ?: screenPalette.background,
                    parseHexColor(theme.cardColor) ?: screenPalette.card,
                ).forEach { color ->
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(color)
                            .border(1.dp, screenPalette.border.copy(alpha = 0.6f), RoundedCornerShape(6.dp)),
                    )
                }
            }

            // The weighted text column absorbs the spare width, which pushes the check icon to the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                // The title comes from the strings object, built from the subscription's display
                // name, and turns bold in the primary colour when selected.
                Text(
                    s.subscriptionTitle(server.displayName()),
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    color = if (selected) screenPalette.primary else screenPalette.textPrimary,
                )
                // Every server row shows the same subtitle, whichever server it is.
                Text(
                    s.serverThemeSubtitle,
                    fontSize = 11.sp,
                    color = screenPalette.textMuted,
                )
            }

            // The icon only exists while selected, so unselected rows end after the text column.
            if (selected) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = screenPalette.primary,
                )
            }
        }
    }
}
