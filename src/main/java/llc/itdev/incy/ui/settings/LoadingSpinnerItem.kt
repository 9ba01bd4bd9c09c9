/*
 * Shows a small centered progress spinner, colored by colors.primary(), as a lazy-list item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

class LoadingSpinnerItem(
    private val colors: AppColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The row fills the width and gets 32dp padding on every side. This centers the 24dp
        // indicator horizontally and makes the row 88dp tall (24 + 2 × 32).
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = colors.primary(),
                strokeWidth = 2.dp,
            )
        }
    }
}
