/*
 * Draws a 20 dp refresh icon tinted with the palette's accent color, as a composable lambda object
 * for an icon slot. The null content description leaves it unannounced to accessibility services.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

private class RefreshIconLambda(
  private val colors: AppColors
) : @Composable () -> Unit {

  @Composable
  override operator fun invoke() {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = colors.accent()
    )
  }
}
