/*
 * Supplies ready-made composable lambdas: fixed-height vertical gaps for lazy list items, 18 dp
 * icons with no content description, and a slot that draws nothing. As properties of a Kotlin
 * object, each is built once on first access, so every caller passing one gets the same instance.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambda instances used by the servers screen,
// so they are not re-created on each composition.
object ServersScreenLambdas {
    /**
     * The LazyItemScope receiver lets these go straight in as item content of a lazy list; each
     * adds a gap of the given height in dp.
     */
    val spacer12Item: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }
    val spacer10Item: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(10.dp)) }
    /**
     * Draws the same 10 dp gap as spacer10Item, but as a separate lambda instance.
     */
    val spacer10ItemB: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(10.dp)) }
    val spacer10ItemC: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(10.dp)) }
    val spacer20Item: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(20.dp)) }

    /**
     * A null content description makes accessibility services treat the icon as decorative.
     */
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, null, Modifier.size(18.dp)) }

    val copyIcon: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp)) }
    val qrCodeIcon: @Composable () -> Unit = { Icon(Icons.Default.QrCode2, null, Modifier.size(18.dp)) }
    val speedIcon: @Composable () -> Unit = { Icon(Icons.Default.Speed, null, Modifier.size(18.dp)) }
    val infoIcon: @Composable () -> Unit = { Icon(Icons.Default.Info, null, Modifier.size(18.dp)) }
    val descriptionIcon: @Composable () -> Unit = { Icon(Icons.Default.Description, null, Modifier.size(18.dp)) }

    /**
     * Shows the same ContentCopy glyph as copyIcon.
     */
    val duplicateIcon: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp)) }
    val qrCodeIcon2: @Composable () -> Unit = { Icon(Icons.Default.QrCode2, null, Modifier.size(18.dp)) }
    val copyIcon3: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp)) }

    /**
     * Draws nothing.
     */
    val emptyItem: @Composable () -> Unit = {}
}
