/*
 * Maps a link to an icon: mail links and Telegram links get dedicated icons, and anything else
 * gets the caller's fallback.
 */
package llc.itdev.incy.presentation.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Email
import androidx.compose.ui.graphics.vector.ImageVector
import java.net.URI

/** Picks a link button's icon from the link's scheme or host. */
object LinkIconFactory {
    fun iconFor(link: String?, fallback: ImageVector): ImageVector {
        // Null, empty or whitespace-only links return the fallback right away, and lowercasing
        // makes the scheme and host checks case-insensitive.
        val l = link?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return fallback
        if (l.startsWith("mailto:")) return Icons.Filled.Email
        if (l.startsWith("tg:")) return Icons.AutoMirrored.Filled.Send
        val host = runCatching { URI(if ("://" in l) l else "https://$l").host }.getOrNull()?.removePrefix("www.")
        return when (host) {
            "t.me", "telegram.me", "telegram.dog" -> Icons.AutoMirrored.Filled.Send
            else -> fallback
        }
    }
}
