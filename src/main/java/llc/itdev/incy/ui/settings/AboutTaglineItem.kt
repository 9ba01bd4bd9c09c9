/*
 * Shows the localized tagline as one full-width, centred text row in a lazy list, coloured with
 * the theme's secondary text colour.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun LazyItemScope.AboutTaglineItem(
    strings: AppStrings,
    theme: AppColors
) {
    // The 20.dp horizontal padding keeps wrapped lines off the screen edges. The 18.sp line height
    // against the 13.sp font leaves about 5.sp of extra room per wrapped line.
    Text(
        text = strings.tagline(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        color = theme.textSecondary(),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        lineHeight = 18.sp
    )
}
