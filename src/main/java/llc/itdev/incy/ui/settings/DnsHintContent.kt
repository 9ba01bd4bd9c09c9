/*
 * Draws an example DNS list above the supplied DNS section whenever the hint state is empty, then
 * draws that section.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun DnsHintContent(
    theme: AppColors,
    dnsHint: MutableState<String>,
    dnsSection: @Composable () -> Unit
) {
    // Placeholder shown while the field is empty
    if (dnsHint.value.isEmpty()) {
        Text(
            text = "1.1.1.1,8.8.8.8",
            color = theme.textSecondary(),
            fontSize = 12.sp
        )
    }
    // This runs in every case, so the section stays visible whether or not the hint shows. Reading
    // dnsHint.value above makes this composable recompose when it changes.
    dnsSection()
}
