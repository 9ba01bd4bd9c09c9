/*
 * Renders a settings list for choosing the VPN DNS value: one row for each preset pair, then a
 * custom row that opens an inline text editor. The chosen value is read from selectedValue.
 * Whether the editor is open, and the text typed into it, live in the editing and draft state
 * holders passed in, so the caller owns them. Both paths that change the DNS call setVpnDns on the
 * SettingsViewModel and then clear the editing flag. Clicking the custom row only toggles that
 * flag and may seed the draft.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Content passes these same fields to the private helpers as explicit arguments instead of letting
 * the helpers read the fields.
 */
internal class TunnelOptionsColumn(
    private val options: List<Pair<String, String>>,
    private val colors: AppColors,
    private val selectedValue: State<String>,
    private val tunnelRepository: SettingsViewModel,
    private val editing: MutableState<Boolean>,
    private val draft: MutableState<String>,
    private val strings: AppStrings,
) {

    /**
     * Declared on ColumnScope so a caller's Column can call it. It lays out its own inner Column
     * with 4 dp between rows.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each pair is destructured with the value first and the label second, so the label
            // becomes the title and the raw value is shown beneath it. A row is highlighted only
            // when its value equals selectedValue exactly.
            options.forEach { (value, label) ->
                val isSelected = selectedValue.value == value
                val accent = colors.primary()
                val shape = RoundedCornerShape(8.dp)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(if (isSelected) accent.copy(alpha = 0.12f) else colors.surface())
                        .border(1.dp, if (isSelected) accent.copy(alpha = 0.4f) else colors.outline(), shape)
                        .clickable {
                            // Picking a preset saves it at once and closes the custom editor if it
                            // was open. The draft text is left as it was.
                            selectAndClose(tunnelRepository, value, editing)
                        }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = label,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            color = if (isSelected) accent else colors.onSurface(),
                        )
                        Text(
                            text = value,
                            fontSize = 10.sp,
                            color = colors.onSurfaceVariant(),
                        )
                    }

                    // Only the selected preset shows the check mark, so when a custom value is
                    // stored, no preset row shows it.
                    if (isSelected) {
                        Icon(
                            Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = accent,
                        )
                    }
                }
            }

            // Custom entry: highlighted when the current value is none of the presets or the editor is open.
            val isOldCustom = options.none { it.first == selectedValue.value }
            val accent = colors.primary()
            // Read once for each composition, and used both for the highlight and to decide
            // whether the editor row below is shown.
            val isExpanded = readFlag(editing)
            val shape = RoundedCornerShape(8.dp)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(if (isOldCustom || isExpanded) accent.copy(alpha = 0.12f) else colors.surface())
                    .border(1.dp, if (isOldCustom || isExpanded) accent.copy(alpha = 0.4f) else colors.outline(), shape)
                    .clickable {
                        // isOldCustom is passed as computed in this composition, so the draft is
                        // seeded from the value that was shown when the row was clicked.
                        toggleExpanded(isOldCustom, editing, selectedValue, draft)
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = strings.customTitle(),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = if (isOldCustom || isExpanded) accent else colors.onSurface(),
                    )
                    // When a custom value is stored, the subtitle shows that value itself in place
                    // of the generic custom subtitle.
                    Text(
                        text = if (isOldCustom) selectedValue.value else strings.customSubtitle(),
                        fontSize = 10.sp,
                        color = colors.onSurfaceVariant(),
                    )
                }
                Icon(
                    Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.onSurfaceVariant(),
                )
            }

            // The editor row exists only while the editing flag is set. Closing it removes the
            // text field but does not clear draft.
            if (isExpanded) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colors.surface())
                            .border(1.dp, colors.outline(), RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The field writes into draft, so typed text is still there after the
                        // editor is closed and reopened. DnsHintContent wraps the inner field and
                        // also receives draft.
                        BasicTextField(
                            value = readText(draft),
                            onValueChange = {
                                setDraft(draft, it)
                            },
                            singleLine = true,
                            textStyle = TextStyle(color = colors.onBackground(), fontSize = 12.sp),
                            cursorBrush = SolidColor(colors.primary()),
                            modifier = Modifier.fillMaxWidth(),
                            decorationBox = { DnsHintContent(colors, draft, it) },
                        )
                    }

                    Box(
                        modifier = Modifier
                            .height(40.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colors.primary())
                            .clickable {
                                // Apply has no effect while the draft is blank, and the editor
                                // then stays open.
                                commitDraft(tunnelRepository, draft, editing)
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            strings.applyLabel(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }

    /**
     * Saves first, then clears the flag, both within the same click.
     */
    private fun selectAndClose(repository: SettingsViewModel, value: String, editing: MutableState<Boolean>) {
        repository.setVpnDns(value)
        setFlag(editing, false)
    }

    private fun commitDraft(
        repository: SettingsViewModel,
        draft: MutableState<String>,
        editing: MutableState<Boolean>,
    ) {
        // Blank or whitespace-only text is rejected, so this path never stores an empty value. For
        // example, a draft of three spaces leaves both the setting and the editor unchanged.
        if (readText(draft).isNotBlank()) {
            repository.setVpnDns(readText(draft).trim())
            setFlag(editing, false)
        }
    }

    private fun toggleExpanded(
        isOldCustom: Boolean,
        editing: MutableState<Boolean>,
        selectedValue: State<String>,
        draft: MutableState<String>,
    ) {
        // Toggles rather than opens, so a second click on the custom row closes the editor without
        // saving.
        setFlag(editing, !readFlag(editing))
        // When a custom value is stored, the draft is seeded on both opening and closing clicks,
        // which replaces any typed text with the stored value. When a preset is selected, the
        // draft keeps whatever was last typed.
        if (isOldCustom) setDraft(draft, selectedValue.value)
    }
}
