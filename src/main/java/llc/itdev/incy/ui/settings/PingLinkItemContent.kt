/*
 * Renders the ping URL settings section: a single-line text field and a list of tappable preset
 * endpoints. Both edit one remembered MutableState<String>. It is seeded from the current value of
 * the view model's ping URL flow when the section enters composition; the flow is read once, not
 * collected. Every change, typed or picked, goes through writeUrl, which updates that state and
 * then calls setPingUrl. A preset row counts as selected whenever the current text equals its URL
 * exactly, so typing a preset's URL by hand selects it too.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Holds only the strings, colors and view model. The URL text lives in composition state inside
 * Content, not in this object.
 */
class PingLinkItemContent(
    private val strings: AppStrings,
    private val colors: AppColors,
    private val settings: SettingsViewModel
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsSection(icon = Icons.Default.Link, title = strings.pingUrlTitle()) {
            // Starts from the stored URL; every change is stored through the view model.
            val urlState = remember { mutableStateOf(settings.pingUrlFlow().value) }
            // Reading the state here ties the field to it, so each write in writeUrl recomposes
            // the field with the new text.
            val url = readUrl(urlState)

            // onValueChange fires on every keystroke, so setPingUrl is called once per edited
            // character, not once when editing ends.
            OutlinedTextField(
                value = url,
                onValueChange = { onUrlEdited(urlState, it) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = colors.textPrimary(), fontSize = 13.sp),
                placeholder = {
                    Text(text = strings.pingUrlHint(), fontSize = 13.sp, color = colors.textSecondary())
                },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colors.primary(),
                    unfocusedBorderColor = colors.border(),
                    cursorColor = colors.primary(),
                    focusedContainerColor = colors.inputBackground(),
                    unfocusedContainerColor = colors.inputBackground()
                ),
                shape = RoundedCornerShape(10.dp)
            )

            Spacer(modifier = Modifier.height(6.dp))
            Text(text = strings.pingUrlPresetsLabel(), fontSize = 12.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium, color = colors.textSecondary())

            // Preset endpoints the user can pick instead of typing a URL
            val presets = listOf(
                "Google 204" to "https://www.gstatic.com/generate_204",
                "Cloudflare" to "https://cp.cloudflare.com",
                "Apple" to "https://captive.apple.com"
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                presets.forEach { (label, presetUrl) ->
                    val isSelected = readUrl(urlState) == presetUrl
                    // Clip comes before background and clickable so the highlight and the ripple
                    // follow the rounded corners. Padding comes after clickable so the padded area
                    // is also tappable.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isSelected) colors.primary().copy(alpha = 0.08f) else androidx.compose.ui.graphics.Color.Transparent)
                            .clickable { onPresetPicked(presetUrl, urlState) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(label, fontSize = 13.sp, color = if (isSelected) colors.primary() else colors.textPrimary())
                        if (isSelected) {
                            // The check has no content description. Selection is also shown by the
                            // label switching to the primary color.
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = colors.primary()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from within Content, so the read happens during composition and recomposes the caller
     * when the state changes.
     */
    private fun readUrl(urlState: MutableState<String>): String = urlState.value

    private fun onUrlEdited(urlState: MutableState<String>, newValue: String) {
        writeUrl(urlState, newValue)
    }

    private fun onPresetPicked(presetUrl: String, urlState: MutableState<String>) {
        writeUrl(urlState, presetUrl)
    }

    /**
     * This is the only place the URL is written. The local state is set first so the field shows
     * the new text at once, and the same value is then passed to the view model.
     */
    private fun writeUrl(urlState: MutableState<String>, newValue: String) {
        urlState.value = newValue
        settings.setPingUrl(newValue)
    }
}
