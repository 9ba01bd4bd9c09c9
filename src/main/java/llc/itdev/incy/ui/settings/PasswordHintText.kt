/*
 * Renders the password hint text from AppStrings at 12 sp; PasswordPromptContent uses it as its
 * field's label.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
internal fun PasswordHintText(t: AppStrings) = Text(t.passwordHint(), fontSize = 12.sp)
