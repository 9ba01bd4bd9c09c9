/*
 * Shows the localized routing profile detail string from AppStrings as plain, default-styled text.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
internal fun RoutingProfileDetailText(strings: AppStrings) {
    Text(strings.profileDetail())
}
