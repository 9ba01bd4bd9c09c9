/*
 * Shows two text fields and a toggle for DNS settings, reading their values from State holders and
 * sending edits back through the view model's setters.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The three callbacks are remembered per view model instance and pass each edited string or
 * checked flag on as is, without checking it here. The field values come from getRegion,
 * getEndpoint and isConnected on the given states.
 */
@Composable
fun ColumnScope.DnsRowContent(strings: AppStrings, viewModel: SettingsViewModel, primaryDns: State<String>, secondaryDns: State<String>, enabledState: State<Boolean>) { val region = primaryDns.getRegion(); val endpoint = secondaryDns.getEndpoint(); val enabled = enabledState.isConnected(); val onPrimaryChange = remember(viewModel) { { value: String -> viewModel.setPrimaryDns(value) } }; val onSecondaryChange = remember(viewModel) { { value: String -> viewModel.setSecondaryDns(value) } }; val onToggle = remember(viewModel) { { checked: Boolean -> viewModel.setDnsEnabled(checked) } }; settingsTextItem(strings.primaryDnsLabel(), region, onPrimaryChange); settingsTextItem(strings.secondaryDnsLabel(), endpoint, onSecondaryChange); SettingsToggleItem(strings.dnsEnabledLabel(), strings.dnsEnabledDescription(), enabled, onCheckedChange = onToggle) }
