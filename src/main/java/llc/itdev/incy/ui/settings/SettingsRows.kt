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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors

internal val CardShape = RoundedCornerShape(16.dp)

/** A full-width rounded card in the palette's card colour with a thin border. */
internal fun Modifier.settingsCard(colors: AppColors): Modifier =
    fillMaxWidth().clip(CardShape).background(colors.cardBackground).border(1.dp, colors.border, CardShape)

/** A small caption above a card. */
@Composable
internal fun CardCaption(title: String, icon: ImageVector? = null) {
    val colors = LocalAppColors.current
    Row(Modifier.padding(start = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(16.dp), tint = colors.accent)
            Spacer(Modifier.width(8.dp))
        }
        Text(title, color = colors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A titled group of settings rows: caption with [icon], then a card holding [content]. */
@Composable
fun SettingsSection(title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        CardCaption(title, icon)
        Column(Modifier.settingsCard(LocalAppColors.current).padding(horizontal = 16.dp, vertical = 8.dp), content = content)
    }
}

/** A card of the reset dialog: caption, then the rows of one group. */
@Composable
fun ResetSettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        CardCaption(title)
        Column(Modifier.settingsCard(LocalAppColors.current).padding(vertical = 4.dp), content = content)
    }
}

/** Title and optional subtitle, taking the row's free width. */
@Composable
private fun RowTexts(title: String, subtitle: String, modifier: Modifier, enabled: Boolean = true, subtitleColor: Color? = null) {
    val colors = LocalAppColors.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = if (enabled) colors.textPrimary else colors.textMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        if (subtitle.isNotEmpty()) Text(subtitle, color = subtitleColor ?: colors.textSecondary, fontSize = 12.sp)
    }
}

@Composable
private fun SwitchRow(title: String, subtitle: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(enabled = enabled) { onCheckedChange(!checked) }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RowTexts(title, subtitle, Modifier.weight(1f), enabled)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colors.buttonText,
                checkedTrackColor = colors.accent,
                uncheckedThumbColor = colors.textSecondary,
                uncheckedTrackColor = colors.surfaceVariant,
                uncheckedBorderColor = colors.border
            )
        )
    }
}

/**
 * A switch row. Callers name the texts `title`/`subtitle` or `label`/`description`, the state
 * `checked` or `isChecked` and the callback `onCheckedChange` or `onChecked`.
 */
@Composable
fun SettingsToggleItem(
    title: String = "",
    subtitle: String = "",
    checked: Boolean = false,
    enabled: Boolean = true,
    label: String = title,
    description: String = subtitle,
    isChecked: Boolean = checked,
    onChecked: (Boolean) -> Unit = {},
    onCheckedChange: (Boolean) -> Unit = onChecked,
) = SwitchRow(label, description, isChecked, enabled, onCheckedChange)

/** A switch row; called with `text`/`onCheckedChange` or `label`/`onToggle`. */
@Composable
fun renderIconToggleRow(
    text: String = "",
    subtitle: String = "",
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    label: String = text,
    onToggle: (Boolean) -> Unit = onCheckedChange,
) = SwitchRow(label, subtitle, checked, true, onToggle)

/** A row that opens a page: tinted icon, texts and an arrow. `description`/`color` name `subtitle`/`iconTint`. */
@Composable
fun SettingsNavigationItem(
    title: String,
    subtitle: String = "",
    onClick: () -> Unit,
    icon: ImageVector? = null,
    iconTint: Color = LocalAppColors.current.accent,
    description: String = subtitle,
    color: Color = iconTint,
) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            Box(Modifier.size(36.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(20.dp), tint = color)
            }
        }
        RowTexts(title, description, Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = colors.textMuted)
    }
}

/** The same row as [SettingsNavigationItem], under the name the terminal section uses. */
@Composable
fun SettingSwitchRow(title: String, subtitle: String, onClick: () -> Unit, icon: ImageVector, tint: Color) =
    SettingsNavigationItem(title, subtitle, onClick, icon, tint)

/** A row of the reset dialog that opens the confirmation for one part of the settings. */
@Composable
fun ColumnScope.ResetRow(label: String, icon: ImageVector, tint: Color, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = tint)
        Text(label, color = colors.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = colors.textMuted)
    }
}

/** A number chosen with minus/plus buttons within [range], moving by [step]. */
@Composable
fun settingsStepperItem(
    title: String,
    subtitle: String,
    value: Int,
    unit: String,
    range: IntRange,
    step: Int,
    onValueChange: (Int) -> Unit,
) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        RowTexts(title, subtitle, Modifier.weight(1f))
        IconButton(onClick = { onValueChange((value - step).coerceIn(range)) }, enabled = value > range.first) {
            StepperDecreaseIcon(colors)()
        }
        Text(
            if (unit.isEmpty()) "$value" else "$value $unit",
            color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
        )
        IconButton(onClick = { onValueChange((value + step).coerceIn(range)) }, enabled = value < range.last) {
            StepperIncreaseIcon(colors)()
        }
    }
}

/** A labelled one-line text field. */
@Composable
fun settingsTextItem(title: String, value: String, onValueChange: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(title, color = LocalAppColors.current.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
        EditorField(value, onValueChange, "", singleLine = true)
    }
}

/** A row showing the [selected] option; a click opens the list of [options]. */
@Composable
fun settingsDropdownItem(title: String, selected: String, options: List<String>, onSelect: (String) -> Unit) {
    val colors = LocalAppColors.current
    val expanded = remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable { expanded.value = true }.padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            Text(selected, color = colors.accent, fontSize = 14.sp)
            Icon(Icons.Default.ArrowDropDown, null, tint = colors.textSecondary)
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }, containerColor = colors.surface) {
            with(SettingsDropdownMenuContent(options, onSelect, selected, colors, expanded)) { invoke() }
        }
    }
}

/** A header showing [currentValue]; a click folds [content] open or shut. */
@Composable
fun ExpandableItem(
    title: String,
    currentValue: String,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalAppColors.current
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = onToggle).padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RowTexts(title, currentValue, Modifier.weight(1f), subtitleColor = colors.accent)
            Icon(if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, tint = colors.textMuted)
        }
        AnimatedVisibility(visible = isExpanded) {
            Column(Modifier.fillMaxWidth().padding(bottom = 8.dp), content = content)
        }
    }
}

/** [ExpandableItem] for content without a column receiver. */
@Composable
fun SettingsExpandableItem(
    title: String,
    subtitle: String,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    expandedContent: @Composable () -> Unit,
) = ExpandableItem(title, subtitle, isExpanded, onToggle) { expandedContent() }

/** A row showing a value to edit; a click opens its editor. */
@Composable
fun showInputField(title: String, value: String, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RowTexts(title, value, Modifier.weight(1f))
        Icon(Icons.Default.Edit, null, Modifier.size(18.dp), tint = colors.accent)
    }
}

/** An inline editor seeded with [initial]: Save hands the text to [onSave], the cross closes it. */
@Composable
fun SettingsInputRow(initial: String, onSave: (String) -> Unit, onClose: () -> Unit) {
    val colors = LocalAppColors.current
    val draft = remember(initial) { mutableStateOf(initial) }
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { EditorField(draft.value, { draft.value = it }, "", singleLine = true) }
        TextButton(onClick = { onSave(draft.value) }) { SaveButtonContent(colors) }
        IconButton(onClick = onClose) { CloseIconContent(colors)() }
    }
}

/** Dismiss button of the desktop-section dialog: closes it like [DialogCancelButton]. */
@Composable
fun DialogDismissButton(showDialog: MutableState<Boolean>, strings: AppStrings, colors: AppColors) =
    DialogCancelButton(showDialog, strings, colors)()

/** Title of the dialog opened by the desktop section's fourth switch. */
@Composable
fun DialogTitle(strings: AppStrings, colors: AppColors) =
    Text(strings.fourthTitle, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)

/** Body text of the dialog opened by the desktop section's fourth switch. */
@Composable
fun DialogText(strings: AppStrings, colors: AppColors) =
    Text(strings.fourthSubtitle, color = colors.textSecondary, fontSize = 14.sp)
