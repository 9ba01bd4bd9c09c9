/*
 * Renders the main settings entries straight into the caller's layout. In order, these are an
 * expandable theme item, a two-card template picker, navigation rows for language and app icon, a
 * haptic toggle and a percentage slider. Theme mode, expansion, subscriptions and selected
 * language arrive as state holders from the caller. Template, haptic and slider values are
 * collected from view model flows and written back through its setters. Moving to a sub-screen
 * happens only by passing a SettingsSection to onSectionClick.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.SettingsLanguage
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.viewmodel.SettingsNavigator
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The caller owns expandedState, so it decides the initial open or closed state and can reset it.
 * The navigator, uiState and subscriptions are not used here and are only forwarded to the
 * expanded theme content.
 */
@Composable
fun SettingsMainContent(
    strings: AppStrings,
    colors: AppColors,
    onSectionClick: (SettingsSection) -> Unit,
    viewModel: SettingsViewModel,
    themeModeState: State<AppThemeMode>,
    expandedState: MutableState<Boolean>,
    isCompact: Boolean,
    navigator: SettingsNavigator,
    subscriptions: State<List<Subscription>>,
    uiState: String,
    selectedLanguage: State<String>
) {
    // Reading both values here subscribes this composable to them, so a change of theme mode or
    // expansion recomposes it.
    val themeModeLabel = themeModeState.value.label()
    val isExpanded = expandedState.value

    // onToggle flips the caller-owned flag. The expanded body receives the navigator, theme state,
    // uiState, subscriptions and strings exactly as they were passed in.
    SettingsExpandableItem(
        title = strings.themeTitle(),
        subtitle = themeModeLabel,
        isExpanded = isExpanded,
        onToggle = { expandedState.value = !expandedState.value },
        expandedContent = {
            SettingsColumnContent(
                isDarkTheme = isCompact,
                colors = colors,
                navigator = navigator,
                themeModeState = themeModeState,
                uiState = uiState,
                subs = subscriptions,
                strings = strings
            )
        }
    )

    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = strings.templateTitle(),
        color = colors.textSecondary(),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 4.dp, bottom = 4.dp)
    )
    // collectAsState is called without an initial value, so the flow's current value is shown on
    // the first frame. Each later emission recomposes the template row.
    val selectedTemplate by viewModel.selectedThemeFlow().collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The keys are the raw values passed to setTheme. A card is highlighted only when the
        // collected value equals its key exactly, so any other stored value leaves both cards
        // unselected.
        listOf("classic" to strings.classicTemplate(), "compact" to strings.compactTemplate()).forEach { (key, label) ->
            val isSelected = selectedTemplate == key
            // weight(1f) makes the two cards split the row evenly. clip comes before background so
            // the fill follows the rounded corners. clickable comes before padding so the padded
            // area also responds to taps.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (isSelected) colors.primary().copy(alpha = 0.1f) else colors.surface())
                    .border(if (isSelected) 2.dp else 1.dp, if (isSelected) colors.primary().copy(alpha = 0.5f) else colors.border(), RoundedCornerShape(12.dp))
                    .clickable { viewModel.setTheme(key) }
                    .padding(vertical = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The icon depends only on the key, not on the selection; selection changes only
                // the tint.
                Icon(
                    if (key == "classic") Icons.Default.RadioButtonChecked else Icons.Default.ToggleOn,
                    contentDescription = null, modifier = Modifier.size(22.dp),
                    tint = if (isSelected) colors.primary() else colors.textSecondary()
                )
                Text(label, color = if (isSelected) colors.primary() else colors.textSecondary(),
                    fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp),
        color = colors.border().copy(alpha = 0.5f))

    // Falls back to "System" when the stored code matches no supported language.
    val subtitleLanguage = SettingsLanguage.supportedLanguages.find { it.code == selectedLanguage.value }
        ?.let { "${it.flag} ${it.nativeName}" }
        ?: "System"
    // Tapping only reports LANGUAGE to the caller; the language itself is never changed here.
    SettingsNavigationItem(
        title = strings.languageTitle(),
        subtitle = subtitleLanguage,
        onClick = { onSectionClick(SettingsSection.LANGUAGE) },
        icon = Icons.Default.Language,
        iconTint = colors.secondary()
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp),
        color = colors.border().copy(alpha = 0.5f))
    SettingsNavigationItem(
        title = strings.appIconTitle(),
        subtitle = strings.appIconSubtitle(),
        onClick = { onSectionClick(SettingsSection.APP_ICON) },
        icon = Icons.Default.Palette,
        iconTint = colors.primary()
    )

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp),
        color = colors.border().copy(alpha = 0.5f))

    // The toggle shows whatever the flow last emitted. After setHapticFeedback, the switch moves
    // only once the flow publishes the new value.
    val hapticEnabled by viewModel.hapticEnabledFlow().collectAsState()
    SettingsToggleItem(
        title = strings.hapticFeedbackTitle(),
        subtitle = strings.hapticFeedbackSubtitle(),
        isChecked = hapticEnabled,
        onCheckedChange = { viewModel.setHapticFeedback(it) }
    )

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp),
        color = colors.border().copy(alpha = 0.5f))

    // The stored level is an integer percentage. It is converted to Float for the slider below.
    val sliderLevel by viewModel.sliderValueFlow().collectAsState()

    Column(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Local slider position; the stored level is only updated when dragging ends.
        var sliderPosition by remember(sliderLevel) {
            // Keying remember on sliderLevel discards any local drag position when the stored
            // value changes. For example, a newly emitted 150 puts the thumb at 150.
            mutableStateOf(sliderLevel.toFloat())
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(strings.sliderLevelTitle(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = colors.textPrimary())
                Spacer(modifier = Modifier.height(2.dp))
                Text(strings.sliderLevelSubtitle(), fontSize = 12.sp, color = colors.textSecondary())
            }
            // The label truncates the local position, so 135.0 shows as "135%". It updates live
            // while dragging, before anything is saved.
            Text(
                "${sliderPosition.toInt()}%",
                fontSize = 14.sp, fontWeight = FontWeight.Bold, color = colors.primary()
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // A range of 100 to 200 with 19 steps gives 21 stops, 5 apart: 100, 105, … 200. A drag
        // released near 137 snaps to 135. onValueChangeFinished saves once per gesture, so
        // setSliderLevel receives 135 rather than every intermediate value.
        Slider(
            value = sliderPosition,
            onValueChange = { sliderPosition = it },
            valueRange = 100f..200f,
            steps = 19,
            onValueChangeFinished = { viewModel.setSliderLevel(sliderPosition.toInt()) },
            colors = SliderDefaults.colors(
                thumbColor = colors.primary(),
                activeTrackColor = colors.primary(),
                inactiveTrackColor = colors.primary().copy(alpha = 0.2f)
            )
        )
    }
}
