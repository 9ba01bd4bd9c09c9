/*
 * Builds the body of the reset settings dialog as a scrollable column of three cards (network,
 * appearance and danger), each filled by its item class. All three item classes get the same
 * section state, so every row click reaches one holder through selectPage.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun ResetSettingsDialogContent(
    strings: AppStrings,
    colors: AppColors,
    section: MutableState<SettingsSection>,
    color: Color
) {
    // rememberScrollState keeps the scroll offset across recompositions, and the cards sit 14 dp
    // apart.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        ResetSettingsCard(strings.networkSection()) { with(NetworkResetItems(strings, colors, section)) { Content() } }
        ResetSettingsCard(strings.appearanceSection()) { with(AppearanceResetItems(strings, colors, section)) { Content() } }
        ResetSettingsCard(strings.dangerSection()) { with(DangerResetItems(strings, color, section)) { Content() } }
    }
}
