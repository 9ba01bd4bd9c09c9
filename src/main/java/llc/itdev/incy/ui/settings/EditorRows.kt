/*
 * Builds the form pieces of the routing-profile editor on two private blocks: EditorField draws
 * every text input and EditorCard every titled section. The public show and render functions only
 * pass their arguments on, so the look of all fields and cards changes in one place. Colours come
 * from LocalAppColors at each call, so these composables need a provider of that local above them.
 * The caller owns the expanded state of a rule group. renderExpandableRules takes the IP count
 * before the domain count and swaps them when it forwards to showExpandableRules.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * One shape serves both the background and the border, so the fill and its outline share the same
 * 10 dp corners.
 */
private val FieldShape = RoundedCornerShape(10.dp)

/** A bordered text field; a multi-line one uses a monospace font and a taller box. */
@Composable
internal fun EditorField(value: String, onValueChange: (String) -> Unit, placeholder: String, singleLine: Boolean) {
    val colors = LocalAppColors.current
    // Single-line fields keep the surrounding font at 15 sp; multi-line ones switch to monospace
    // at 13 sp, where every character takes the same width.
    val style = LocalTextStyle.current.copy(
        color = colors.textPrimary,
        fontSize = if (singleLine) 15.sp else 13.sp,
        fontFamily = if (singleLine) LocalTextStyle.current.fontFamily else FontFamily.Monospace
    )
    // Background and border come before padding, so the 12 dp padding sits inside the outline.
    // heightIn sets only a minimum for multi-line fields, so they still grow past 100 dp with
    // their content. The decoration box is chosen by singleLine too.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().then(if (singleLine) Modifier else Modifier.heightIn(min = 100.dp))
            .background(colors.surface, FieldShape).border(1.dp, colors.border, FieldShape).padding(12.dp),
        textStyle = style,
        singleLine = singleLine,
        cursorBrush = SolidColor(colors.primary),
        decorationBox = { inner ->
            if (singleLine) EditorTextFieldBox(value, placeholder, colors, inner)
            else EditorTextAreaBox(value, colors, placeholder, inner)
        }
    )
}

/**
 * Shared card layout: a hint-coloured title above an inner column that runs the caller's content
 * in its ColumnScope.
 */
@Composable
private fun EditorCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    Column {
        Text(title, color = colors.textHint, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp, bottom = 10.dp))
        // settingsCard comes before padding, so the 16 dp padding lies inside whatever that
        // modifier draws.
        Column(Modifier.settingsCard(colors).padding(16.dp), content = content)
    }
}

/** A titled card of the routing-profile editor. */
@Composable
fun renderEditorSection(title: String, content: @Composable ColumnScope.() -> Unit) = EditorCard(title, content)

/** A titled card of the routing-profile editor, for content without a column receiver. */
@Composable
fun showEditorSection(title: String, content: @Composable () -> Unit) = EditorCard(title) { content() }

/**
 * Draws nothing for an empty label, so a caller passing "" gets a field with no caption and no 6
 * dp gap above it.
 */
@Composable
private fun FieldLabel(label: String) {
    if (label.isNotEmpty()) Text(label, color = LocalAppColors.current.textHint, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
}

/** A labelled one-line field of the editor. */
@Composable
fun showEditorTextField(label: String, value: String, onValueChange: (String) -> Unit, placeholder: String = "") {
    Column {
        FieldLabel(label)
        EditorField(value, onValueChange, placeholder, singleLine = true)
    }
}

/** A labelled rule list of the editor, one entry per line. */
@Composable
fun showEditorTextArea(label: String, value: String, onValueChange: (String) -> Unit, placeholder: String = "") {
    Column {
        FieldLabel(label)
        // singleLine = false gives the monospace box of at least 100 dp, and typed line breaks
        // stay in the value passed to onValueChange.
        EditorField(value, onValueChange, placeholder, singleLine = false)
    }
}

/** A switch of the editor with its explanation. */
@Composable
fun showEditorSwitch(label: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) =
    SettingsToggleItem(label, subtitle, checked, onCheckedChange = onCheckedChange)

/**
 * Small pill whose fill is tint at the given alpha and whose text is tint at full strength, so one
 * accent colour yields both.
 */
@Composable
private fun CountBadge(text: String, tint: Color, alpha: Float) {
    Box(Modifier.background(tint.copy(alpha = alpha), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(text, color = tint, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A rule group of the editor: a header in [accent] with the counts of domain rules and IP rules
 * (each shown only when above zero); a click on it calls [onToggleActive]; while [isActive] the
 * rule fields in [content] show below.
 */
@Composable
fun showExpandableRules(
    title: String,
    accent: Color,
    isActive: Boolean,
    onToggleActive: () -> Unit,
    ruleCount: Int,
    ipCount: Int,
    content: @Composable () -> Unit,
) {
    val colors = LocalAppColors.current
    Column {
        // The whole header card is the click target; clickable comes before padding, so the 16 dp
        // padding is tappable too.
        Row(
            Modifier.settingsCard(colors).clickable(onClick = onToggleActive).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all remaining width, which pushes the badges and the
            // arrow to the right end.
            Text(title, color = accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // The badges and their 8 dp spacer appear only when a count is positive. Example:
            // ruleCount 3 with ipCount 0 shows only "3"; ruleCount 0 with ipCount 2 shows only "2
            // IP".
            if (ruleCount > 0 || ipCount > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (ruleCount > 0) CountBadge("$ruleCount", accent, 0.15f)
                    if (ipCount > 0) CountBadge("$ipCount IP", accent, 0.1f)
                }
                Spacer(Modifier.width(8.dp))
            }
            // Points up while open and down while closed; with a null content description, screen
            // readers skip it.
            Icon(if (isActive) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, tint = colors.textHint)
        }
        // The content slides in and out instead of switching at once, and it leaves composition
        // once hidden.
        AnimatedVisibility(visible = isActive) { ExpandableRulesContent(colors, content) }
    }
}

/** [showExpandableRules] under the parameter names of the Block group. */
@Composable
fun renderExpandableRules(
    title: String,
    titleColor: Color,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    ipCount: Int,
    domainCount: Int,
    content: @Composable () -> Unit,
) = showExpandableRules(title, titleColor, isExpanded, onToggle, domainCount, ipCount, content)
