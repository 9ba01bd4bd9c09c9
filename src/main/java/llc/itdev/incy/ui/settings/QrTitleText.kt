/*
 * Renders the QR title from AppStrings, bold at 18 sp in primary text colour, styled the same as
 * PasswordTitleText.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun QrTitleText(t: AppStrings, c: AppColors) =
    Text(t.qrTitle(), color = c.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
