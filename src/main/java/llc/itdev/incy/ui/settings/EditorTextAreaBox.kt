/*
 * Stacks a dimmed monospace placeholder under caller-supplied editor content, so a hint shows
 * through only while the text is empty.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun EditorTextAreaBox(
    text: String,
    colors: AppColors,
    placeholder: String,
    content: @Composable () -> Unit
) {
    // Both children share the top-start corner, so the hint lines up with the first line of input.
    Box(contentAlignment = Alignment.TopStart) {
        // Placeholder is drawn under the editor while the text is empty
        if (text.isEmpty()) {
            Text(
                text = placeholder,
                color = colors.textPrimary().copy(alpha = 0.5f),
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace
            )
        }
        // Content is emitted after the placeholder, so it draws on top of the hint.
        content()
    }
}
