/*
 * Draws an error message inside a lazy list item as a full-width rounded card: a small error icon
 * beside the text, both tinted with the accent color, over a faint accent background and a
 * slightly stronger accent border. The message is read from a State, so the card redraws with new
 * text when that State changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

/**
 * The message is read through errorText.value inside invoke, so composition tracks it; a null
 * message shows as empty text rather than removing the row.
 */
internal class ErrorRowItem(private val palette: AppColors, private val errorText: State<String?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(palette.accent.copy(alpha = 0.06f))
            .border(1.dp, palette.accent.copy(alpha = 0.12f), RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With no content description the icon is treated as decorative. The 1 dp top padding
        // inside the 16 dp box lowers it slightly toward the first 16 sp text line, since the row
        // aligns children to the top.
        Icon(
            Icons.Default.ErrorOutline,
            null,
            Modifier
                .size(16.dp)
                .padding(top = 1.dp),
            tint = palette.accent,
        )
        // Long messages stop at four lines with an ellipsis, which bounds the card to about 64 sp
        // of text plus 20 dp of vertical padding.
        Text(
            errorText.value ?: "",
            color = palette.accent,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
        )
    }
}
