package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Title item for the statistics list. The title text and color are read from strings and colors
 * on every call.
 */
internal class TotalRowContent(
    private val onClick: (() -> Unit)?,
    private val strings: AppStrings,
    private val colors: AppColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // With a click handler the title gets a button in front of it
        if (onClick != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon content gets the same strings and colors objects as the title, so the
                // button and the text draw on the same strings and colors.
                IconButton(
                    onClick = onClick,
                    modifier = Modifier.size(32.dp),
                    content = StatisticsBackIconLambda(strings, colors),
                )

                Text(
                    text = strings.title(),
                    color = colors.textColor(),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            // This repeats the titled branch's text styling. Change both together so the title
            // looks the same with or without the button.
            Text(
                text = strings.title(),
                color = colors.textColor(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
