package llc.itdev.incy.ui.settings

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Loads the bitmap for [path] when run as a suspend block.
 */
internal class ImageBitmapLoader(private val path: String) {
    /**
     * Every call goes to ImageCache.downloadBitmap; this class keeps no result.
     */
    suspend operator fun invoke(): ImageBitmap? {
        return ImageCache.downloadBitmap(path)
    }
}
