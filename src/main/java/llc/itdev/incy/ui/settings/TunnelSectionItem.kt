/*
 * Places the tunnel navigation row inside a titled section.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * The section header uses the layers icon, while the row inside it uses the lock icon. Taps reach
 * onSectionSelect as SettingsAction.TUNNEL.
 */
@Composable
fun LazyItemScope.TunnelSectionItem(strings: AppStrings, onSectionSelect: (SettingsAction) -> Unit, colors: AppColors) { SettingsSection(strings.tunnelTitle(), Icons.Default.Layers) { TunnelRowContent(strings, onSectionSelect, colors) } }
