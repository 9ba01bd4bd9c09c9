/*
 * Draws a 20 dp back arrow, tinted with the palette's primary text color, as a composable lambda
 * object that can be passed wherever an icon slot expects one.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

private class BackIconLambda(
  private val colors: AppColors
) : @Composable () -> Unit {

  @Composable
  override operator fun invoke() {
    // The auto-mirrored vector flips the arrow in right-to-left layouts.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = colors.textPrimary()
    )
  }
}
