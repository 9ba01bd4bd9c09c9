/*
 * Holds the theme modes, the composition locals for the palette and the sizes, and a reader for
 * hex colour text.
 */
package llc.itdev.incy.presentation.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class AppThemeMode(val label: String) {
    DARK("Dark"),
    LIGHT("Light");

    fun label(): String = label
}

/** The palette of the current theme; dark unless the root screen provides another. */
val LocalAppColors = staticCompositionLocalOf { AppColors.Dark }

object AppFonts {
    fun display(): FontFamily = FontFamily.SansSerif
}

/** Reads `#RGB`, `#RRGGBB` or `#AARRGGBB` (the `#` may be left out); null for anything else. */
fun parseHexColor(hex: String?): Color? {
    val h = hex?.trim()?.removePrefix("#") ?: return null
    // Empty text passes this check but has no valid length below, so it gives null.
    if (!h.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' }) return null
    // "#abc" becomes FFAABBCC: each digit is doubled under full opacity. Six digits get FF in
    // front, and eight are used as they are.
    val argb = when (h.length) {
        3 -> "FF" + h.map { "$it$it" }.joinToString("")
        6 -> "FF$h"
        8 -> h
        else -> return null
    }
    // The text is read as ARGB, alpha first.
    return Color(argb.toLong(16))
}

class Radii(val small: Dp = 8.dp, val medium: Dp = 12.dp, val large: Dp = 20.dp)

class Spacing(val small: Dp = 8.dp, val medium: Dp = 12.dp, val large: Dp = 20.dp, val contentPadding: Dp = 24.dp)

/** Sizes shared by the dialogs; `radius` is the same group as `radii`. */
class IncyTokens(val radii: Radii = Radii(), val spacing: Spacing = Spacing()) {
    /**
     * The same instance as radii.
     */
    val radius: Radii get() = radii
}

/**
 * Components without a provider get the default sizes.
 */
val IncyTokensLocal = staticCompositionLocalOf { IncyTokens() }
