/*
 * Shows the title string from the given AppStrings in the AppColors text color, so the caller
 * supplies both localization and theme.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Semi-bold title text on the servers screen.
 */
@Composable
fun TitleText(labels: AppStrings, colors: AppColors) {
    // The explicit color and weight override those of the inherited text style.
    Text(
        text = labels.titleText(),
        color = colors.textColor(),
        fontWeight = FontWeight.SemiBold
    )
}
