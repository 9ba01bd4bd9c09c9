/*
 * Overlays a 15sp placeholder, at half the primary text alpha, behind caller-supplied field
 * content, with both pinned top-start.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun EditorTextFieldBox(text: String, placeholder: String, colors: AppColors, content: @Composable () -> Unit) {
    Box(contentAlignment = Alignment.TopStart) {
        // Placeholder is drawn under the field while the text is empty
        if (text.isEmpty() && placeholder.isNotEmpty()) {
            // An empty placeholder string draws nothing, even on empty text.
            Text(placeholder, color = colors.textPrimary().copy(alpha = 0.5f), fontSize = 15.sp)
        }
        // Emitted last, so the field paints over the hint.
        content()
    }
}
