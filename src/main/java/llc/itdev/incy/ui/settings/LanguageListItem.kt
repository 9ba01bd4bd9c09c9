/*
 * Draws one bordered, rounded card as a lazy-list item, with a clickable row for each language the
 * catalog returns. The chosen code is read from a Compose State, so when it changes the card
 * recomposes and the highlight and check mark move to the matching row. Tapping a row only passes
 * that entry's code to the view model's setLanguage. The highlight changes only when the shared
 * state itself changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.LanguageCatalog
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.ui.components.AppText
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The selected code arrives as a State rather than a String, so reading .value inside invoke
 * subscribes this composable to later changes.
 */
class LanguageListItem(
    private val theme: AppColors,
    private val viewModel: SettingsViewModel,
    private val selectedCode: State<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(theme.surface())
                .border(1.dp, theme.outline(), RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // languages() is called here and again for each row in the last-entry check, so the
            // divider rule needs both calls to give the same list in the same order.
            LanguageCatalog.languages().forEach { lang ->
                val isSelected = selectedCode.value == lang.code
                // Clipping comes before background and clickable, so the 8% primary tint and the
                // tap ripple both follow the 12dp corners. Padding comes after clickable, so the
                // whole padded row responds to taps.
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (isSelected) theme.primary().copy(alpha = 0.08f) else Color.Transparent
                        )
                        .clickable { viewModel.setLanguage(lang.code) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    androidx.compose.foundation.layout.Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The symbol keeps the same size and color whether or not the row is
                        // selected.
                        AppText.text(lang.symbol,
                            22.sp,
                            theme.onSurface(),
                        )
                        Column(verticalArrangement = Arrangement.Top) {
                            // The name turns primary and semi-bold only on the selected row.
                            Text(
                                lang.name,
                                color = if (isSelected) theme.primary() else theme.onSurface(),
                                fontSize = 15.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            )
                            // The "system" entry shows no language code
                            if (lang.code != "system") {
                                // Codes are upper-cased for display, so a code "en" appears as EN.
                                Text(
                                    lang.code.uppercase(),
                                    color = theme.onSurfaceVariant(),
                                    fontSize = 11.sp,
                                )
                            }
                        }
                    }

                    // SpaceBetween pushes the check to the row's far end. A null
                    // contentDescription keeps screen readers from announcing it on its own.
                    if (isSelected) {
                        Icon(
                            Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = theme.primary(),
                        )
                    }
                }

                // Uses != against the catalog's final entry, so the last row gets no divider, and
                // any earlier entry equal to the last one would also skip its divider.
                if (lang != LanguageCatalog.languages().last()) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 2.dp),
                        color = theme.outline().copy(alpha = 0.3f),
                    )
                }
            }
        }
    }
}
