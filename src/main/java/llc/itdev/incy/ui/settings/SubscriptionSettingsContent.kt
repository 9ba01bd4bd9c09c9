/*
 * Renders a settings panel for one subscription and turns the user's edits into a new Subscription
 * value. The caller creates and owns the four MutableState holders. Content reads them to draw the
 * name field, the two switches and the interval chips, and writes them back from the input
 * callbacks, so each edit triggers recomposition and the caller always sees the current values.
 * Nothing is committed while editing: only the Save button builds a copy of the original
 * subscription through saveSubscription and passes it to onSave, while Cancel just calls onCancel.
 * Link rows open their URLs in the system browser through the desktop API.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.Desktop
import java.net.URI
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.ui.components.AppText

/**
 * Holds no state of its own besides constructor references. subscription stays the unchanged
 * source for both the header and saveSubscription, so edits live only in the passed states until
 * Save, and onSave decides what to do with the resulting copy.
 */
class SubscriptionSettingsContent(
    private val colors: AppColors,
    private val strings: AppStrings,
    private val subscription: Subscription,
    private val nameState: MutableState<String>,
    private val autoRenewState: MutableState<Boolean>,
    private val notifyState: MutableState<Boolean>,
    private val intervalState: MutableState<SettingsMenuState>,
    private val onCancel: () -> Unit,
    private val onSave: (Subscription) -> Unit
) {
    /**
     * Lays out a fixed header above a scrollable body. The body holds the name, visibility,
     * schedule and optional links cards plus the Cancel and Save buttons, so the buttons scroll
     * with the cards rather than staying pinned.
     */
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(0.dp)) {
            // Header Card
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.surface())
                    .padding(vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // RoundedCornerShape(50) is a percentage, so on this 48 by 48 dp box each corner
                // radius is 24 dp and the gradient badge comes out as a full circle holding the 24
                // dp icon.
                Box(
                    modifier = Modifier
                        .size( 48.dp)
                        .background(
                            Brush.linearGradient(listOf(colors.primary(), colors.secondary())),
                            RoundedCornerShape(50)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A null contentDescription marks the icon as decorative, so accessibility
                    // services skip it and read only the texts below.
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = null,
                        modifier = Modifier.size( 24.dp),
                        tint = colors.onPrimary()
                    )
                }
                Spacer(modifier = Modifier.height( 10.dp))
                Text(
                    strings.settingsTitle(),
                    color = colors.textSecondary(),
                    fontSize = 12.sp
                )
                // Shows the display name from the source subscription, not from nameState, so the
                // header does not change while the user types.
                AppText(
                    subscription.displayName(),
                    16.sp,
                    colors.textPrimary(),
                    Modifier.padding(horizontal = 20.dp),
                    FontWeight.Bold,
                    1,
                    TextOverflow.Ellipsis
                )
            }

            // weight(1f, fill = false) lets this column take at most the height left under the
            // header and shrink to its content when that is shorter. verticalScroll then scrolls
            // whatever does not fit, keeping the header visible.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Name
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface())
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each card starts with the same accent-colored icon and label row; only the
                    // icon and the string differ between the Name, Visibility, Schedule and Links
                    // cards.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent())
                        Text(
                            strings.nameLabel(),
                            color = colors.accent(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // Every keystroke is written straight into nameState with no trimming or
                    // validation here; those checks happen only in saveSubscription when Save is
                    // pressed.
                    OutlinedTextField(
                        value = nameState.value,
                        onValueChange = { nameState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = androidx.compose.ui.text.TextStyle(color = colors.textPrimary(), fontSize = 14.sp),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = colors.inputBackground(),
                            unfocusedContainerColor = colors.inputBackground(),
                            cursorColor = colors.primary(),
                            focusedBorderColor = colors.primary().copy(alpha = 0.5f),
                            unfocusedBorderColor = colors.outline()
                        )
                    )
                }

                // Visibility
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface())
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent())
                        Text(
                            strings.visibilityTitle(),
                            color = colors.accent(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // The text column takes all width left after the switch, so long hint text
                        // wraps instead of pushing the switch out of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                strings.visibilityOptionTitle(),
                                color = colors.textPrimary(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                strings.visibilityOptionHint(),
                                color = colors.textSecondary(),
                                fontSize = 11.sp
                            )
                        }
                        // This switch reads and writes autoRenewState. saveSubscription maps its
                        // checked state to a null autoRenew and its unchecked state to false.
                        Switch(
                            checked = autoRenewState.value,
                            onCheckedChange = { autoRenewState.value = it },
                            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = colors.primary(), uncheckedThumbColor = colors.textSecondary(), uncheckedTrackColor = colors.outline())
                        )
                    }
                }

                // Schedule
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface())
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent())
                        Text(
                            strings.scheduleTitle(),
                            color = colors.accent(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text(
                                strings.scheduleOptionTitle(),
                                color = colors.textPrimary(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                strings.scheduleOptionHint(),
                                color = colors.textSecondary(),
                                fontSize = 11.sp
                            )
                        }
                        // Toggling this switch also shows or hides the interval chips below, since
                        // that block is only composed while notifyState is true.
                        Switch(
                            checked = notifyState.value,
                            onCheckedChange = { notifyState.value = it },
                            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = colors.primary(), uncheckedThumbColor = colors.textSecondary(), uncheckedTrackColor = colors.outline())
                        )
                    }
                    // Hiding the chips does not reset intervalState, so a previously picked
                    // interval is highlighted again when the switch is turned back on. The
                    // interval only reaches the saved copy while the switch is on.
                    if (notifyState.value) {
                        // The six interval choices are split into two rows of three, this one and
                        // opts2 below. Each chip gets weight 1f, so a row's width, minus its two 6
                        // dp gaps, is divided into three equal chips.
                        val opts = listOf(SettingsMenuState.INTERVAL_30_MIN, SettingsMenuState.INTERVAL_1_HOUR, SettingsMenuState.INTERVAL_2_HOURS)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            opts.forEach { opt ->
                                val sel = intervalState.value == opt
                                // A chip is highlighted when intervalState equals its option:
                                // primary background with white text, otherwise a 6 percent alpha
                                // tint of the text color. clickable comes before padding, so the
                                // whole chip, including its 10 dp vertical padding, is the tap
                                // target. A tap just stores the option in intervalState.
                                Box(
                                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(if (sel) colors.primary() else colors.textPrimary().copy(alpha = 0.06f)).clickable { intervalState.value = opt }.padding(vertical = 10.dp),
                                    contentAlignment = Alignment.Center
                                ) { Text(
                                    opt.label(),
                                    color = if (sel) Color.White else colors.textPrimary(),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold
                                ) }
                            }
                        }
                        // Same chip logic as the first row, applied to the three longer intervals.
                        val opts2 = listOf(SettingsMenuState.INTERVAL_6_HOURS, SettingsMenuState.INTERVAL_12_HOURS, SettingsMenuState.INTERVAL_24_HOURS)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            opts2.forEach { opt ->
                                val sel = intervalState.value == opt
                                Box(
                                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(if (sel) colors.primary() else colors.textPrimary().copy(alpha = 0.06f)).clickable { intervalState.value = opt }.padding(vertical = 10.dp),
                                    contentAlignment = Alignment.Center
                                ) { Text(opt.label(), color = if (sel) Color.White else colors.textPrimary(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
                            }
                        }
                    }
                }

                // Links
                if (!subscription.channelUrl().isNullOrBlank() || !subscription.supportUrl().isNullOrBlank()) {
                    // This card is composed only when at least one of channelUrl and supportUrl is
                    // non-null and not blank. Each row inside repeats that test for its own URL,
                    // so a card with one usable URL shows just that row.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(colors.surface()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(modifier = Modifier.padding(start = 14.dp, top = 14.dp, bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Link, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent())
                            Text(
                                strings.linksTitle(),
                                color = colors.accent(),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        // The channel row label is a fixed string rather than one taken from
                        // strings. SettingsTitleText is given the icon, that label, a tint and the
                        // click lambda that opens the URL.
                        subscription.channelUrl()?.takeIf { it.isNotBlank() }?.let { url ->
                            SettingsTitleText(Icons.Default.Language, "Channel / Bot", colors.secondary(), { openChannelLink(url) })
                        }
                        // The divider is drawn only when a channel row sits above this help row,
                        // so a single row never gets a separator.
                        subscription.supportUrl()?.takeIf { it.isNotBlank() }?.let { url ->
                            if (!subscription.channelUrl().isNullOrBlank()) {
                                HorizontalDivider(modifier = Modifier.padding(start = 52.dp), color = colors.outline())
                            }
                            SettingsTitleText(Icons.AutoMirrored.Filled.HelpOutline, strings.helpLinkLabel(), colors.primary(), { openHelpLink(url) })
                        }
                    }
                }

                Spacer(modifier = Modifier.height( 4.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Cancel hands control to onCancel without touching the states, so any reset
                    // of the edited values is up to the caller.
                    OutlinedButton(
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.accent()),
                        border = ButtonDefaults.outlinedButtonBorder(true).copy(brush = SolidColor(colors.outline()))
                    ) { Text(strings.cancel()) }
                    // saveSubscription runs at click time, so the copy reflects the state values
                    // at the moment Save is pressed.
                    Button(
                        onClick = { onSave(saveSubscription()) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.primary(), contentColor = Color.White)
                    ) { Text(strings.save()) }
                }
            }
        }
    }

    /**
     * Builds the saved copy from the three states. displayName keeps the typed name only if it is
     * not blank and differs from both originalName and the current displayName; otherwise it is
     * null. For example, with originalName "A" and displayName "B", typing "C" gives "C", while
     * "B", "A" or "   " give null. autoRenew is null when the switch is on and false when it is
     * off. notifyAt is the selected interval's duration when notifications are on and null
     * otherwise.
     */
    private fun saveSubscription(): Subscription = subscription.copy(
        displayName = nameState.value.takeIf { it != subscription.originalName() && it != subscription.displayName() && it.isNotBlank() },
        autoRenew = if (autoRenewState.value) null else false,
        notifyAt = if (notifyState.value) intervalState.value.duration() else null
    )

    /**
     * Any exception is caught and dropped. That covers a malformed URL rejected by the URI
     * constructor and a platform without desktop browse support. A failed open leaves the screen
     * unchanged and shows no message.
     */
    private fun openChannelLink(url: String) {
        try { Desktop.getDesktop().browse(URI(url)) } catch (_: Exception) {}
    }
    /**
     * Works the same way as openChannelLink and is used for the support URL row.
     */
    private fun openHelpLink(url: String) {
        try { Desktop.getDesktop().browse(URI(url)) } catch (_: Exception) {}
    }
}
