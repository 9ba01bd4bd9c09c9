/*
 * Puts the DNS row inside a titled section with a DNS icon.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The view model and the three states are passed through unchanged. Because the states arrive as
 * State objects rather than plain values, they are read only inside DnsRowContent.
 */
@Composable
fun LazyItemScope.DnsSectionItem(strings: AppStrings, viewModel: SettingsViewModel, primaryDns: State<String>, secondaryDns: State<String>, enabledState: State<Boolean>) { SettingsSection(strings.dnsTitle(), Icons.Default.Dns) { DnsRowContent(strings, viewModel, primaryDns, secondaryDns, enabledState) } }
