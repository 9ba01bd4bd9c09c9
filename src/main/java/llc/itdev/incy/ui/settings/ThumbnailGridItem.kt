/*
 * Draws one cell of an icon-picker grid: the item at the given index, its classpath image in a
 * rounded 64dp frame (or a placeholder), and a check badge when that item is selected. Tapping the
 * cell sends the item's id to selectIcon, and because selectedId is read during composition, the
 * cell redraws when that state changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.jetbrains.skia.Image as SkiaImage
import kotlin.io.readBytes

class ThumbnailGridItem(
    private val items: List<AppIconItem>,
    private val viewModel: SettingsViewModel,
    private val selectedId: State<String>,
    private val palette: AppColors,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        // This is an exact id match, so items that share an id would all show as selected.
        val selected = selectedId.value == item.id()
        val resourcePath = item.resourcePath()
        // Keyed on the path, the image is decoded once and reused across recompositions, and it is
        // reloaded only if the path changes.
        val painter = remember(resourcePath) {
            // A missing resource gives a null stream and therefore a null painter; use closes the
            // stream after the bytes are read.
            Thread.currentThread().contextClassLoader
                .getResourceAsStream(resourcePath)
                ?.use { stream ->
                    val skiaImage = SkiaImage.makeFromEncoded(stream.readBytes())
                    BitmapPainter(skiaImage.toComposeImageBitmap())
                }
        }

        // BottomEnd places the badge over the thumbnail's bottom-end corner.
        Box(
            contentAlignment = Alignment.BottomEnd,
            modifier = Modifier.clickable { viewModel.selectIcon(item.id()) },
        ) {
            // The placeholder keeps the 64dp size and 14dp shape so the grid stays aligned.
            if (painter != null) {
                // Selection thickens the border from 1dp to 2.5dp and switches it to the primary
                // colour; clip and border share one shape so their corners match.
                Image(
                    painter = painter,
                    contentDescription = item.contentDescription(),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .border(
                            width = if (selected) 2.5.dp else 1.dp,
                            color = if (selected) palette.primary() else palette.border(),
                            shape = RoundedCornerShape(14.dp),
                        ),
                )
            } else {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(palette.border()),
                ) {
                    Text("?", color = palette.textSecondary())
                }
            }

            // The badge is decorative, so it has no content description.
            if (selected) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = palette.primary(),
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}
