/*
 * Holds prebuilt composable lambdas that a settings screen can pass as lazy-list item content or
 * as icon slots. Each value is created once, when the object is first accessed, and is then
 * shared. Callers that pass the same reference across recompositions therefore hand Compose the
 * same lambda each time. The LazyItemScope values fit item content in a lazy column or row. The
 * plain ones fit parameters typed as @Composable () -> Unit. None of them keeps state of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Internal, so only this module can reach these values; the object is initialized on first access
 * to any member.
 */
internal object ComposableSingletons {
    /**
     * Used as a lazy-list item, each spacer takes its own slot, so it shifts the index of every
     * item after it.
     */
    val lazySpacer8First: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    val lazySpacer8Second: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    val lazySpacer8Third: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    val lazySpacer8Fourth: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    /**
     * Half the 8 dp gap used by the other spacers.
     */
    val lazySpacer4: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }

    val lazySpacer8Fifth: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    /**
     * Shows ScreenContent as one lazy-list item, so its height comes from that composable rather
     * than from a fixed value here.
     */
    val homeSectionContent: @Composable LazyItemScope.() -> Unit = { ScreenContent() }

    val lazySpacer8Sixth: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    val lazySpacer8Seventh: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it
     * and the nearby text must carry the meaning.
     */
    val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    val contentCopyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    val qrCodeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode2,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * The 12 dp and 20 dp gaps give larger breaks than the 8 dp spacers.
     */
    val lazySpacer12: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }

    val lazySpacer20: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(20.dp)) }

    /**
     * Drawn at 12 dp, which is two thirds of the 18 dp used by the settings, copy and QR icons.
     */
    val arrowUpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowUpward,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
        )
    }

    val scheduleIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
        )
    }

    val arrowDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowDownward,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
        )
    }

    val speedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Speed,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    val descriptionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Description,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Draws the same icon as contentCopyIcon, but as a separate instance, so the two references
     * are not equal.
     */
    val contentCopyIconAlt: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    val qrCodeIconAlt: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode2,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Draws nothing, for slots that require a lambda but should show no content.
     */
    val emptyComposable: @Composable () -> Unit = {}
}
