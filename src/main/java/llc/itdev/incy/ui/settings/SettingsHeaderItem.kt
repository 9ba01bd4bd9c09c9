/*
 * Draws the static header at the top of the settings list: a large bold localized title above a
 * small fixed subtitle, both coloured from AppColors. It holds no state and takes no input, so it
 * only recomposes when the strings or colours it reads change.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class SettingsHeaderItem(
    private val strings: AppStrings,
    private val colors: AppColors
) {
    @Composable
    fun LazyItemScope.Content() {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = strings.settingsTitle(),
                        color = colors.textPrimary(),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Keeps a 2 dp gap so the subtitle sits close under the title.
                    Spacer(modifier = Modifier.height(2.dp))
                    // The subtitle is a literal rather than an AppStrings lookup, so it reads the
                    // same in every language.
                    Text(
                        text = "INCY",
                        color = colors.textSecondary(),
                        fontSize = 12.sp
                    )
                }

            }
}
