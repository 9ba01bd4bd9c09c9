/*
 * Draws the top row of a home list: a bold title with version text on the left and, only while the
 * premium flag is true, up to three bordered icon buttons pushed to the right edge. The buttons
 * come from the premium part of the current subscription's config. Both the flag and the
 * subscription are read from Compose State objects, so the row is redrawn when either changes.
 * Bot, channel and support entries are added in that fixed order, each only when its handle is
 * non-empty. Clicking a button hands its address to the desktop browser through openUrl.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.awt.Desktop
import java.net.URI

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppFonts
import llc.itdev.incy.presentation.ui.icons.LinkIconFactory
import llc.itdev.incy.domain.model.Subscription

class HomeHeaderItem(
    private val theme: AppColors,
    private val isPremium: State<Boolean>,
    private val subscription: State<Subscription?>,
    private val resources: AppStrings
) {
    // Opening the browser is best effort; failures are ignored.
    private fun openUrl(url: String) { try { Desktop.getDesktop().browse(URI(url)) } catch (e: Exception) {} }

    @Composable
    fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "INCY", color = theme.primary(), fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, fontFamily = AppFonts.display()
                )
                Spacer(Modifier.width(8.dp))
                Text(text = "v3.3.9", color = theme.muted(), fontSize = 11.sp)
            }
            // Weight 1 fills all width left between the title group and the buttons, so the
            // buttons sit at the right end.
            Spacer(Modifier.weight(1f))
            if (isPremium.value) {
                // One ARGB value is shared by every button's border and icon tint.
                val premArgb = 0xFFD9B34E
                // A null subscription, config or premium leaves prem null, so every handle check
                // below fails and the list stays empty.
                val prem = subscription.value?.config?.premium
                // Each entry is icon, content description and address; with at most three
                // candidates, take(3) never drops one.
                val allLinks = buildList {
                    prem?.botHandle?.takeIf { it.isNotEmpty() }?.let {
                        // The link picks the icon and is opened on click; without one, the handle is.
                        add(Triple(LinkIconFactory.iconFor(prem.botLink, Icons.AutoMirrored.Filled.Send), "Bot", prem.botLink.orEmpty().ifEmpty { it }))
                    }
                    // Same rule as the bot entry: with channelLink null and handle "news", the
                    // address is "news".
                    prem?.channelHandle?.takeIf { it.isNotEmpty() }?.let {
                        add(Triple(LinkIconFactory.iconFor(prem.channelLink, Icons.Filled.Campaign), resources.channelLabel(), prem.channelLink.orEmpty().ifEmpty { it }))
                    }
                    prem?.supportHandle?.takeIf { it.isNotEmpty() }?.let {
                        add(Triple(LinkIconFactory.iconFor(prem.supportLink, Icons.AutoMirrored.Filled.HelpOutline), resources.supportLabel(), prem.supportLink.orEmpty().ifEmpty { it }))
                    }
                }.take(3)
                // With no handles set, no button row is emitted and only the spacer follows the
                // title.
                if (allLinks.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        for ((linkIcon, label, url) in allLinks) {
                            // Each click captures that iteration's own url.
                            val mod = Modifier.size(32.dp).border(1.dp, Color(premArgb), RoundedCornerShape(8.dp)).clickable { openUrl(url) }
                            Box(modifier = mod, contentAlignment = Alignment.Center) {
                                // The label doubles as the content description; the 16dp icon is
                                // centred in the 32dp box, leaving 8dp on each side.
                                Icon(linkIcon, contentDescription = label, modifier = Modifier.size(16.dp), tint = Color(premArgb))
                            }
                        }
                    }
                }
            }
        }
    }
}
