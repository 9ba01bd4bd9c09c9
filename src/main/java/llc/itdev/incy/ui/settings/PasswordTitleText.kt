/*
 * Renders the password title from AppStrings, bold at 18 sp in the theme's primary text colour,
 * with the same styling as QrTitleText.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun PasswordTitleText(
    c: AppColors,
    t: AppStrings,
) = Text(t.passwordTitle(), color = c.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
