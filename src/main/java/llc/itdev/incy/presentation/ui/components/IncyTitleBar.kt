/*
 * Draws a 40 dp window title bar that can be dragged to move the window, with the title and an
 * optional version label on the left and minimize, maximize/restore and close buttons on the
 * right. The public composable reads every color from LocalAppColors and passes them down to two
 * private button composables. Minimize and maximize change the WindowState directly, while close
 * only calls the caller's onClose. Each button keeps its own hover flag, which pointer Enter and
 * Exit events set and clear.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.FilterNone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * Custom title bar: draggable, with minimize/maximize/close buttons and hover effects.
 */
@Suppress("FunctionName")
@Composable
fun WindowScope.IncyTitleBar(
    state: WindowState,
    onClose: () -> Unit,
    title: String = "INCY",
    showVersion: Boolean = true
) {
    val ac = LocalAppColors.current
    // WindowDraggableArea needs a WindowScope receiver, which is why IncyTitleBar is an extension
    // on it; pressing and dragging anywhere in the bar outside the buttons moves the window.
    WindowDraggableArea(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(ac.titleBar)
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.padding(start = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = ac.title,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp
                )
                // The spacer sits inside the condition, so hiding the hard-coded version label
                // also removes its 8 dp gap.
                if (showVersion) {
                    Spacer(Modifier.width(8.dp))
                    Text("v3.3.9", color = ac.version, fontSize = 11.sp)
                }
            }

            // Inside the Row, a weight of 1f takes up all the leftover width, which pushes the
            // three buttons against the right edge.
            Spacer(Modifier.weight(1f))

            // Only sets isMinimized; restoring the window is left to the platform. The minimize
            // glyph is a 10 by 1 dp bar drawn in the icon color, not a vector icon.
            CaptionButton(onClick = { state.isMinimized = true }, hoverColor = ac.hover) {
                Box(
                    modifier = Modifier
                        .width(10.dp)
                        .height(1.dp)
                        .background(ac.icon)
                )
            }
            // Toggles placement: Maximized goes to Floating, and any other placement, Fullscreen
            // included, goes to Maximized. So a fullscreen window becomes maximized rather than
            // floating.
            CaptionButton(
                onClick = {
                    state.placement = when (state.placement) {
                        WindowPlacement.Maximized -> WindowPlacement.Floating
                        else -> WindowPlacement.Maximized
                    }
                },
                hoverColor = ac.hover
            ) {
                // Reads the same placement as the toggle, so the icon changes after each click:
                // FilterNone while maximized, CropSquare otherwise.
                Icon(
                    imageVector = if (state.placement == WindowPlacement.Maximized)
                        Icons.Default.FilterNone else Icons.Default.CropSquare,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = ac.icon
                )
            }
            // The bar never closes the window itself; onClose decides what closing means.
            CloseButton(onClick = onClose, iconColor = ac.icon)
        }
    }
}

/**
 * onPointerEvent is experimental, hence the opt-in. The 40 dp height matches the bar, so the hover
 * background fills the bar's full height.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Suppress("FunctionName")
@Composable
private fun CaptionButton(
    onClick: () -> Unit,
    hoverColor: Color,
    content: @Composable () -> Unit
) {
    // Each button instance remembers its own hover flag, so hovering one button never highlights
    // another.
    var hovered by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(46.dp, 40.dp)
            .background(if (hovered) hoverColor else Color.Transparent)
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { content() }
}

@OptIn(ExperimentalComposeUiApi::class)
@Suppress("FunctionName")
@Composable
private fun CloseButton(onClick: () -> Unit, iconColor: Color) {
    // Same layout and hover handling as CaptionButton, but with a fixed hover color instead of a
    // theme color, and an icon tint that changes on hover.
    var hovered by remember { mutableStateOf(false) }
    val closeHoverColor = Color(0xFFE81123)
    Box(
        modifier = Modifier
            .size(46.dp, 40.dp)
            .background(if (hovered) closeHoverColor else Color.Transparent)
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // With a null contentDescription, accessibility services get no label for this button.
        Icon(
            Icons.Default.Close, null,
            modifier = Modifier.size(15.dp),
            tint = if (hovered) Color.White else iconColor
        )
    }
}
