/*
 * Renders one row of a lazy log list. The row shows a dimmed line number in a fixed 36 dp column,
 * followed by the log text in monospace, colored by colorForLine. The index comes from the lazy
 * list's item callback, so it has to fall within the bounds of items.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

class LazyLogItemLambda(
  private val items: List<String>,
  private val colors: AppColors
) : (@Composable (LazyItemScope, Int) -> Unit) {

  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {

    val s = items[index]

    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 1.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {

      // Line numbers are one-based, so index 0 shows "1". An alpha of 0.4 keeps the number fainter
      // than the log text.
      Text(
        text = (index + 1).toString(),
        modifier = Modifier.width(36.dp),
        color = colors.textPrimary().copy(alpha = 0.4f),
        fontSize = 10.sp,
        fontFamily = FontFamily.Monospace
      )

      // weight(1f) gives the text all the width left after the 36 dp number column and the 8 dp
      // gap, so long lines wrap there.
      Text(
        text = s,
        modifier = Modifier.weight(1f),
        color = colorForLine(line = s, colors = colors),
        fontSize = 11.sp,
        fontFamily = FontFamily.Monospace
      )
    }
  }
}
