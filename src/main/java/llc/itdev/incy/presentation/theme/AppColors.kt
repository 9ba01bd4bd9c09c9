/*
 * Builds the whole app palette from thirteen base colours. Every alias val is computed once when
 * the palette is constructed, and the alias functions return the same values. A copy with a
 * changed base colour therefore also changes every alias and brush derived from it. As a data
 * class, its equality and copy look only at the constructor colours. The companion holds the fixed
 * dark and light palettes and picks one for a theme mode.
 */
package llc.itdev.incy.presentation.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * The app palette. The constructor holds the base colours; every other member is one of them
 * under the name (and form, val or fun) the screens read it by.
 */
data class AppColors(
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val card: Color,
    val primary: Color,
    val secondary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val border: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
) {
    /**
     * From here on, each val repeats a base colour or is derived from the base colours; none can
     * be set on its own.
     */
    val accent = primary
    val bodyColor = textSecondary
    val bodyText = textSecondary
    val buttonBackground = surfaceVariant
    /**
     * Picks near-black text on a light primary and white on a dark one, where light means
     * luminance above 0.4.
     */
    val buttonText = if (primary.luminance() > 0.4f) Color(0xFF0A0A0A) else Color.White
    val cardBackground = card
    /**
     * Runs from card at the top to surface at the bottom.
     */
    val cardBrush: Brush = Brush.verticalGradient(listOf(card, surface))
    /**
     * linearGradient without offsets runs from the top-left corner to the bottom-right.
     */
    val cardGradient: Brush = Brush.linearGradient(listOf(card, surfaceVariant))
    val divider = border
    val errorColor = error
    val gradientColor = surfaceVariant
    val highlight = primary
    /**
     * A faint tint of the main text colour, at 8% opacity.
     */
    val hover = textPrimary.copy(alpha = 0.08f)
    val icon = textSecondary
    val iconSecondary = textSecondary
    val mutedText = textMuted
    val onSurface = textPrimary
    val onSurfaceVariant = textSecondary
    val outline = border
    /**
     * primaryBrush and progressBrush are the same left-to-right gradient, from primary to
     * secondary.
     */
    val primaryBrush: Brush = Brush.horizontalGradient(listOf(primary, secondary))
    val progressBrush: Brush = Brush.horizontalGradient(listOf(primary, secondary))
    val secondaryText = textSecondary
    val shadowColor = primary
    val text = textPrimary
    val textError = error
    val textHint = textMuted
    val textTertiary = textMuted
    val title = textPrimary
    val titleBar = surface
    val titleColor = textPrimary
    val version = textMuted

    /**
     * The functions return the same colours as the vals and base properties of the same meaning.
     */
    fun accent() = accent
    fun accentColor() = primary
    fun accentEnd() = secondary
    fun actionText() = primary
    fun blockColor() = error
    fun bodyColor() = bodyColor
    fun border() = border
    fun borderColor() = border
    fun cardBackground() = card
    fun codeBackground() = background
    fun codeText() = textPrimary
    fun connectionTint() = success
    fun dimmed() = textMuted
    fun disabled() = textMuted
    fun divider() = border
    fun dividerColor() = border
    fun error() = error
    fun errorColor() = error
    fun highlightColor() = highlight
    fun hintColor() = textMuted
    fun iconActive() = primary
    fun iconColor() = textPrimary
    fun iconTint() = textSecondary
    fun inputBackground() = surfaceVariant
    fun labelColor() = textSecondary
    fun muted() = textMuted
    fun mutedText() = textMuted
    fun mutedTextColor() = textMuted
    fun onBackground() = textPrimary
    /**
     * Uses the same contrast choice as buttonText.
     */
    fun onPrimary() = buttonText
    fun onSurface() = textPrimary
    fun onSurfaceVariant() = textSecondary
    fun outline() = border
    fun primary() = primary
    fun primaryText() = textPrimary
    fun proxyColor() = primary
    fun secondary() = secondary
    fun secondaryColor() = secondary
    fun secondaryText() = textSecondary
    fun secondaryTextColor() = textSecondary
    fun subtitleColor() = textSecondary
    fun surface() = surface
    fun surfaceColor() = surface
    fun surfaceVariant() = surfaceVariant
    fun surfaceVariantColor() = surfaceVariant
    fun terminalTint() = success
    fun text() = textPrimary
    fun textColor() = textPrimary
    fun textMuted() = textMuted
    fun textPrimary() = textPrimary
    fun textSecondary() = textSecondary
    fun titleColor() = textPrimary
    fun titleText() = textPrimary
    fun tunnelTint() = secondary
    fun warning() = warning

    companion object {
        /**
         * Dark and Light are built once and shared; forTheme returns these same instances.
         */
        val Dark = AppColors(
            background = Color(0xFF0F1115),
            surface = Color(0xFF181B21),
            surfaceVariant = Color(0xFF22262E),
            card = Color(0xFF1C2027),
            primary = Color(0xFF22D3EE),
            secondary = Color(0xFF34D399),
            textPrimary = Color(0xFFF1F3F5),
            textSecondary = Color(0xFFA3AAB6),
            textMuted = Color(0xFF6B7280),
            border = Color(0xFF2E333D),
            success = Color(0xFF34D399),
            warning = Color(0xFFFBBF24),
            error = Color(0xFFF87171),
        )
        val Light = AppColors(
            background = Color(0xFFF5F7FA),
            surface = Color(0xFFFFFFFF),
            surfaceVariant = Color(0xFFEDF0F4),
            card = Color(0xFFFFFFFF),
            primary = Color(0xFF0284C7),
            secondary = Color(0xFF059669),
            textPrimary = Color(0xFF111827),
            textSecondary = Color(0xFF4B5563),
            textMuted = Color(0xFF9CA3AF),
            border = Color(0xFFD6DBE2),
            success = Color(0xFF059669),
            warning = Color(0xFFD97706),
            error = Color(0xFFDC2626),
        )

        /** Gold used for premium marks in every theme. */
        val premium = Color(0xFFFFB300)

        /**
         * The when covers every mode, so adding a mode fails to compile until it is mapped here.
         */
        fun forTheme(mode: AppThemeMode): AppColors = when (mode) {
            AppThemeMode.DARK -> Dark
            AppThemeMode.LIGHT -> Light
        }

        /**
         * Both read the dark palette, whatever theme is active.
         */
        fun accent(): Color = Dark.accent
        fun primaryColor(): Color = Dark.primary
    }
}
