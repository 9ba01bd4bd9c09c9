/*
 * Renders the body of a QR dialog as a composable object. The bitmap, theme and code text are
 * captured at construction, and each invoke draws them in one centered column. When a bitmap is
 * present, it is framed on a white rounded tile. When it is null, a muted placeholder line takes
 * its place. The code text always follows below.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

// QR dialog content: the QR image (or a placeholder text) above the code in monospace
class QrDialogContent(
    private val bitmap: ImageBitmap?,
    private val theme: AppColors,
    private val code: String,
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        // Items are spaced 12 dp apart and centered horizontally, so the code box always sits
        // under the image or the placeholder.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (bitmap != null) {
                // The white background and 12 dp padding keep a white border around the image
                // whatever the theme colors are.
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White).padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        bitmap = bitmap,
                        contentDescription = "QR",
                        modifier = Modifier.size(260.dp)
                    )
                }
            } else {
                Text("QR unavailable", color = theme.mutedText(), fontSize = 12.sp)
            }
            // At 10 sp and at most four lines, a longer code is cut off instead of making the
            // dialog taller.
            Text(
                code,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                    .background(theme.codeBackground())
                    .padding(8.dp),
                color = theme.codeText(),
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
                maxLines = 4
            )
        }
    }
}
