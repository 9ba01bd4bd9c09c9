/*
 * Supplies the Save label for a button's RowScope content, in the theme accent color and semibold
 * weight; it handles no click itself.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun RowScope.SaveButtonContent(colors: AppColors) {
    Text("Save", color = colors.accent(), fontWeight = FontWeight.SemiBold)
}
