/*
 * Renders the advanced settings block inside a column: a navigation row that reports
 * SettingsAction.ADVANCED through onNav, then three toggles split by dividers. The composable
 * keeps no state of its own: it gets the toggle values as parameters and sends every change
 * straight to the matching view model setter. A switch flips on screen only when the caller
 * recomposes with the new flag.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Advanced section content — navigation to the advanced settings
 * followed by 3 toggles.
 */
@Composable
internal fun ColumnScope.AdvancedSettingsContent(
    s: AppStrings,
    onNav: (SettingsAction) -> Unit,
    c: AppColors,
    vm: SettingsViewModel,
    firstToggle: Boolean,
    secondToggle: Boolean,
    thirdToggle: Boolean
) {
    // Advanced settings navigation
    SettingsNavigationItem(
        title = s.advancedTitle(),
        subtitle = s.advancedSubtitle(),
        onClick = { onNav(SettingsAction.ADVANCED) },
        icon = Icons.Default.Layers,
        iconTint = c.accent()
    )
    
    // A half-transparent border-colored line with 4dp above and below separates the navigation row
    // from the toggles.
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = c.border().copy(alpha = 0.5f))
    
    SettingsToggleItem(
        title = s.firstToggleTitle(),
        subtitle = s.firstToggleSubtitle(),
        checked = firstToggle,
        onCheckedChange = { vm.setFirstToggle(it) }
    )
    
    // Show second toggle only if first is enabled
    if (firstToggle) {
        // Switching the first toggle off only removes this row, and nothing here resets the second
        // value, so the row comes back with whatever secondToggle the caller then passes.
        SettingsToggleItem(
            title = s.secondToggleTitle(),
            subtitle = s.secondToggleSubtitle(),
            checked = secondToggle,
            onCheckedChange = { vm.setSecondToggle(it) }
        )
    }
    
    // The third toggle follows this divider and does not depend on firstToggle.
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = c.border().copy(alpha = 0.5f))
    
    SettingsToggleItem(
        title = s.thirdToggleTitle(),
        subtitle = s.thirdToggleSubtitle(),
        checked = thirdToggle,
        onCheckedChange = { vm.setThirdToggle(it) }
    )
}
