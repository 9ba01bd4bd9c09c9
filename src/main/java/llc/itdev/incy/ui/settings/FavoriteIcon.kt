/*
 * Draws an 18 dp heart icon whose look is set by the favorite flag given at construction: a filled
 * heart tinted red when true, and an outlined heart otherwise.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class FavoriteIcon(private val favorite: Boolean) {
    @Composable
    operator fun invoke() {
        // The null content description marks the icon as decorative for accessibility.
        // Color.Unspecified applies no tint filter, so the outlined heart keeps the vector's own
        // color.
        Icon(
            imageVector = if (favorite) {
                Icons.Default.Favorite
            } else {
                Icons.Default.FavoriteBorder
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (favorite) Color(0xFFFF6B6B) else Color.Unspecified
        )
    }
}
