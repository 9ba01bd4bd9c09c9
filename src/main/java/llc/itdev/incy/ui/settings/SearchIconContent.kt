/*
 * Draws an 18 dp search icon as a callable composable object, tinted with the secondary text
 * colour from AppColors.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

internal class SearchIconContent(private val colors: AppColors) {
    @Composable operator fun invoke() {
        // Having no content description means accessibility services skip this icon.
        Icon(
            Icons.Default.Search,
            null,
            Modifier.size(18.dp),
            tint = colors.textSecondary()
        )
    }
}
