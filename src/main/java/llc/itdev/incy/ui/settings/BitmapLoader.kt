/*
 * Fetches, suspending, the bitmap stored in ImageCache for one path, or null.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.ui.graphics.ImageBitmap

internal class BitmapLoader(
    private val path: String,
) {
    suspend operator fun invoke(): ImageBitmap? = ImageCache.downloadBitmap(path)
}
