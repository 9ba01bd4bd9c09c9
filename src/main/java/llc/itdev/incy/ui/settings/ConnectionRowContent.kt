/*
 * Renders one navigation row that, when tapped, reports SettingsAction.CONNECTION to the caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * The click lambda is remembered with onSectionSelect as its key, so a new lambda is built only
 * when that callback changes, and the row gets the same argument on each recomposition.
 */
@Composable
fun ColumnScope.ConnectionRowContent(strings: AppStrings, onSectionSelect: (SettingsAction) -> Unit, colors: AppColors) { val onClick = remember(onSectionSelect) { { onSectionSelect(SettingsAction.CONNECTION) } }; SettingsNavigationItem(strings.connectionTitle(), strings.connectionDescription(), onClick, Icons.Default.Wifi, colors.connectionTint()) }
