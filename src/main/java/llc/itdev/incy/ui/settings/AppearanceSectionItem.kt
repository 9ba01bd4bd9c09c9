/*
 * Wraps the main settings content in a titled section with a palette icon and adds no logic of its
 * own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.viewmodel.SettingsNavigator
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Every argument after colors goes unchanged to SettingsMainContent, so any change to that
 * function's parameter list must be made here and at each caller too. As a LazyItemScope
 * extension, it can only be called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.AppearanceSectionItem(strings: AppStrings, colors: AppColors, onSectionSelect: (SettingsSection) -> Unit, viewModel: SettingsViewModel, uiState: State<AppThemeMode>, dialogOpen: MutableState<Boolean>, enabled: Boolean, actions: SettingsNavigator, subscriptions: State<List<Subscription>>, currentPlan: String, planName: State<String>) { SettingsSection(strings.appearanceTitle(), Icons.Default.Palette) { SettingsMainContent(strings, colors, onSectionSelect, viewModel, uiState, dialogOpen, enabled, actions, subscriptions, currentPlan, planName) } }
