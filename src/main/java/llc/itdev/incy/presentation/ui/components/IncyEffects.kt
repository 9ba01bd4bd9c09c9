/*
 * Provides Compose dialog and button pieces drawn in the app's glass style, with colors from
 * LocalAppColors and radii and spacing from IncyTokensLocal. IncyAlertDialog wraps its card in
 * GlassScrim, which fades in a dimmed backdrop that calls a dismiss callback when tapped, and
 * glassShadow draws the card's shadow. The two buttons track hover and press through a remembered
 * MutableInteractionSource, and they draw their own hover feedback instead of a ripple.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.IncyTokensLocal
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * Passing clip = false lets the shadow spread past the shape. The single color is used for both
 * the ambient and the spot shadow.
 */
fun Modifier.glassShadow(
    elevation: Dp,
    shape: Shape,
    spotColor: Color = Color.Black.copy(alpha = 0.45f),
): Modifier = this.shadow(
    elevation = elevation,
    shape = shape,
    clip = false,
    ambientColor = spotColor,
    spotColor = spotColor,
)

/**
 * Fills the available space and centers content over a tappable backdrop. A tap outside the
 * content calls onDismiss, and a tap on the content does not.
 */
@Composable
private fun GlassScrim(
    onDismiss: () -> Unit,
    maxAlpha: Float = 0.65f,
    blurRadius: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    // Starts false and is set true after the first composition, so the fade and scale below run
    // from 0 to 1 rather than appearing at full strength.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible = true }

    val backdropInteraction = remember { MutableInteractionSource() }
    val contentInteraction = remember { MutableInteractionSource() }
    // Animates from 0 to 1 over 150 ms. The backdrop alpha and the content scale both read this
    // value.
    val fraction by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
        label = "scrimFade",
    )
    // The outer Box takes backdrop taps with indication = null, so no ripple covers the whole
    // screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(interactionSource = backdropInteraction, indication = null) { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        // The dim layer's alpha is maxAlpha * fraction. With the defaults at half progress, that
        // is 0.65 * 0.5 = 0.325.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .blur(blurRadius)
                .background(Color.Black.copy(alpha = maxAlpha * fraction))
        )
        // The scale is 0.96 + 0.04 * fraction, so the content grows from 96% to 100%. For example,
        // it is 0.98 at fraction 0.5.
        Box(
            modifier = Modifier
                .scale(0.96f + 0.04f * fraction)
                // Swallows taps so they don't reach the dismissing backdrop.
                .clickable(interactionSource = contentInteraction, indication = null) {},
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

/**
 * Shows the optional icon, title and text slots stacked in that order above a button row, inside a
 * glass card on GlassScrim. onDismiss defaults to onDismissRequest, and only onDismiss is passed
 * to the scrim, so an explicit onDismiss overrides onDismissRequest.
 */
@Composable
fun IncyAlertDialog(
    onDismissRequest: () -> Unit = {},
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    onDismiss: () -> Unit = onDismissRequest,
) {
    val colors = LocalAppColors.current
    val tokens = IncyTokensLocal.current
    GlassScrim(onDismiss = onDismiss) {
        // Modifier order matters here. The shadow comes before clip so it is not cut off. Clip
        // comes before the background so the fill follows the rounded corners. The border is drawn
        // over the background.
        Column(
            modifier = modifier
                .widthIn(min = 300.dp, max = 420.dp)
                .glassShadow(elevation = 24.dp, shape = RoundedCornerShape(tokens.radii.large))
                .clip(RoundedCornerShape(tokens.radii.large))
                .background(colors.surface)
                .border(1.dp, colors.outline, RoundedCornerShape(tokens.radii.large))
                .padding(tokens.spacing.contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (icon != null) Alignment.CenterHorizontally else Alignment.Start,
        ) {
            // When an icon is given, the Column also centers every child horizontally. Without
            // one, children align to the start.
            if (icon != null) {
                Box(
                    modifier = Modifier.padding(bottom = tokens.spacing.medium),
                    contentAlignment = Alignment.TopStart,
                ) { icon() }
            }
            if (title != null) {
                // Provides both LocalContentColor and a bold titleLarge style, so the title text
                // takes titleColor whether it reads the content color or the text style.
                CompositionLocalProvider(LocalContentColor provides colors.titleColor) {
                    Box(
                        modifier = Modifier.padding(bottom = tokens.spacing.small),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        androidx.compose.material3.ProvideTextStyle(
                            value = androidx.compose.material3.MaterialTheme.typography.titleLarge
                                .copy(color = colors.titleColor, fontWeight = FontWeight.Bold),
                        ) { title() }
                    }
                }
            }
            // The body text slot gets bodyMedium in bodyColor. Its bottom padding of spacing.large
            // separates it from the button row.
            if (text != null) {
                androidx.compose.material3.ProvideTextStyle(
                    value = androidx.compose.material3.MaterialTheme.typography.bodyMedium
                        .copy(color = colors.bodyColor),
                ) {
                    Box(
                        modifier = Modifier.padding(bottom = tokens.spacing.large),
                        contentAlignment = Alignment.TopStart,
                    ) { text() }
                }
            }
            // The dismiss button is placed before the confirm button, and both are pushed to the end of the
            // row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
            ) {
                if (dismissButton != null) {
                    dismissButton()
                    // The gap appears only when dismissButton is present, so the confirm button keeps no stray
                    // space.
                    Spacer(Modifier.width(tokens.spacing.small))
                }
                // The confirm button is always shown and sits last, at the end edge of the row.
                confirmButton()
            }
        }
    }
}

/**
 * Shows a borderless text button. Hovering adds a faint white overlay inside the rounded clip, and
 * no ripple is drawn. A null color falls back to bodyColor.
 */
@Composable
fun IncyTextButton(
    text: String,
    onClick: () -> Unit,
    color: Color? = null,
) {
    val colors = LocalAppColors.current
    val tokens = IncyTokensLocal.current
    val interaction = remember { MutableInteractionSource() }
    // The hover state comes from the same interaction source given to clickable below, which sets
    // hover on it.
    val hovered by interaction.collectIsHoveredAsState()
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(tokens.radii.medium))
            .background(
                if (hovered) Color.White.copy(alpha = 0.06f) else Color.Transparent
            )
            .clickable(interactionSource = interaction, indication = null) { onClick() }
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = color ?: colors.bodyColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Shows a gradient-filled button that scales and gains a shadow on hover, shrinks when pressed,
 * and turns into a flat muted fill when disabled.
 */
@Composable
fun IncyGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 11.dp),
) {
    val colors = LocalAppColors.current
    val tokens = IncyTokensLocal.current
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val pressed by interaction.collectIsPressedAsState()
    // The when branches are checked in order. A disabled button stays at 1f, and pressed takes
    // precedence over hovered. For example, a button that is both hovered and pressed targets
    // 0.98f, not 1.02f.
    val scale by animateFloatAsState(
        targetValue = when {
            !enabled -> 1f
            pressed -> 0.98f
            hovered -> 1.02f
            else -> 1f
        },
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
        label = "btnScale",
    )
    // Scale is applied first, so the shadow, clip and background all grow and shrink together. The
    // shadow is added only when the button is enabled and hovered. A transparent ambient color
    // leaves only the tinted spot shadow.
    Box(
        modifier = modifier
            .scale(scale)
            .then(
                if (enabled && hovered) Modifier.shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(tokens.radii.medium),
                    clip = false,
                    ambientColor = Color.Transparent,
                    spotColor = colors.shadowColor.copy(alpha = 0.5f),
                ) else Modifier
            )
            .clip(RoundedCornerShape(tokens.radii.medium))
            .background(if (enabled) colors.primaryBrush else Brush.linearGradient(listOf(colors.gradientColor, colors.gradientColor)))
            .clickable(interactionSource = interaction, indication = null, enabled = enabled) {
                // Runs only while enabled, because the clickable call receives enabled = enabled.
                onClick()
            }
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(contentPadding),
        contentAlignment = Alignment.Center,
    ) {
        // The label uses a fixed color on the enabled gradient and switches to mutedText when the
        // button is disabled.
        Text(
            text = text,
            color = if (enabled) Color(0xFF0A0A0A) else colors.mutedText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
