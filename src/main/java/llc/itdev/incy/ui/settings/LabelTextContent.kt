/*
 * Draws a small text label whose colour and weight follow its selected state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import llc.itdev.incy.presentation.theme.AppColors

/**
 * When isSelected is true the label uses colors.primary at SemiBold; when it is false it uses
 * colors.textSecondary at Normal.
 */
@Composable
fun LabelTextContent(isSelected: Boolean, colors: AppColors, text: String) {
    Text(text, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = if (isSelected) colors.primary else colors.textSecondary, fontSize = 11.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
}
