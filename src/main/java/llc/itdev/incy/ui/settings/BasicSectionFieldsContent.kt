/*
 * Renders a text field for the profile name and a switch for global proxy, separated by a 16dp
 * spacer, with each control's value and change callback going through helper functions.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BasicSectionFieldsContent(
    profileName: MutableState<String>,
    globalProxy: MutableState<Boolean>
) {
    // Both callbacks hand the caller's MutableState to a setter instead of holding local state, so
    // the parent owns the edited values.
    EditorTextField(
        label = "Profile name",
        value = getStringState(profileName),
        onValueChange = { setNameText(profileName, it) }
    )
    Spacer(modifier = Modifier.height(16.dp))
    EditorSwitch(
        label = "Global proxy",
        desc = "Route all traffic through VPN",
        checked = getEnabledFlag(globalProxy),
        onChecked = { setEnabledFlag(globalProxy, it) }
    )
}
