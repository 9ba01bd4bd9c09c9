/*
 * Keeps images fetched from URLs in two layers: an in-memory map keyed by the URL string and files
 * in an images folder under the platform cache directory. loadCachedBitmap never uses the network
 * and returns null on a miss, while downloadBitmap always fetches and then fills both layers.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import llc.itdev.incy.platform.AppPlatform
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

internal object ImageCache {
    /**
     * The folder is created lazily, on the first disk lookup or download.
     */
    private val cacheDir: File by lazy {
        createCacheDir()
    }
    /**
     * A concurrent map lets several threads read and store entries without extra locking. No shown
     * code removes entries.
     */
    private val memoryCache = ConcurrentHashMap<String, ImageBitmap>()

    fun loadCachedBitmap(url: String): ImageBitmap? {
        memoryCache[url]?.let { return it }

        val file = cacheFileFor(url)
        if (file.exists()) {
            return try {
                ImageIO.read(file)?.toComposeImageBitmap()?.also {
                    memoryCache[url] = it
                }
            } catch (_: Exception) {
                file.delete()
                null
            }
        }
        return null
    }

    fun downloadBitmap(url: String): ImageBitmap? {
        return try {
            val file = cacheFileFor(url)
            val bytes = URL(url).openStream().use { it.readBytes() }
            // The bytes are saved to disk before decoding, so data that does not decode is still
            // stored.
            file.writeBytes(bytes)
            val bitmap = ImageIO.read(ByteArrayInputStream(bytes))?.toComposeImageBitmap()
            if (bitmap != null) memoryCache[url] = bitmap
            bitmap
        } catch (_: Exception) {
            null
        }
    }

    // Disk file name is the URL's hash code as an unsigned hex number.
    private fun cacheFileFor(url: String): File {
        // toUInt keeps the name free of a minus sign, for example a hash code of -1 becomes
        // ffffffff.
        val hash = url.hashCode().toUInt().toString(16)
        return File(cacheDir, "$hash.img")
    }

    private fun createCacheDir(): File {
        val dir = File(AppPlatform.cacheDir, "images")
        dir.mkdirs()
        return dir
    }
}
