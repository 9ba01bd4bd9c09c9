/*
 * Renders one navigation row that, when tapped, reports SettingsAction.TUNNEL to the caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Works like ConnectionRowContent but uses the tunnel strings, the lock icon and the tunnel tint.
 * The remembered click lambda is rebuilt only when onSectionSelect changes.
 */
@Composable
fun ColumnScope.TunnelRowContent(strings: AppStrings, onSectionSelect: (SettingsAction) -> Unit, colors: AppColors) { val onClick = remember(onSectionSelect) { { onSectionSelect(SettingsAction.TUNNEL) } }; SettingsNavigationItem(strings.tunnelTitle(), strings.tunnelDescription(), onClick, Icons.Default.Lock, colors.tunnelTint()) }
