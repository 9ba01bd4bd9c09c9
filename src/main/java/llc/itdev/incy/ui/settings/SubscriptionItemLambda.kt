/*
 * Draws the header card for one subscription group in the server list and routes its clicks to two
 * view models. SubscriptionItemLambda receives every value and state holder through its
 * constructor, and invoking it with a LazyItemScope composes the card from the subscription that
 * readSubscription returns for subscriptionState. Clicks on the header, the usage row and the text
 * area go to ServersViewModel to toggle expansion. The refresh and speed-test buttons go to
 * VpnViewModel, which gets the per-subscription call when a subscription is present and the
 * ungrouped call when it is not. The menu item writes into dialogText and dialogUrl before calling
 * onMenuDismiss, and the link chips hand their URLs to the desktop browser or mail client through
 * java.awt.Desktop.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.Desktop
import java.net.URI
import java.util.Date
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.domain.model.isPremiumSubscription
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.ui.components.AppText
import llc.itdev.incy.presentation.ui.components.glassShadow
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * Header item of a subscription group in the server list: title, refresh / speed test / menu
 * buttons, traffic usage, premium banner and support links.
 */
internal class SubscriptionItemLambda(
    private val expanded: Boolean,
    private val previewConfigs: List<VLESSConfig>,
    private val colors: AppColors,
    private val viewModel: ServersViewModel,
    private val subscriptionId: String,
    private val configs: List<VLESSConfig>,
    private val subscriptionState: State<Subscription?>,
    private val subscriptionActions: VpnViewModel,
    private val isPremium: State<Boolean>,
    private val strings: AppStrings,
    private val isLoading: State<Boolean>,
    private val configsState: State<List<VLESSConfig>>,
    private val selectedIds: State<Set<String>>,
    private val menuExpanded: MutableState<Boolean>,
    private val onMenuDismiss: () -> Unit,
    private val profileTitle: String,
    private val dialogText: MutableState<String>,
    private val dialogUrl: MutableState<String>
) {
    /**
     * Makes an instance callable as a function that takes the item's LazyItemScope, and only
     * forwards to SubscriptionItem.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SubscriptionItem(scope)
    }

    /**
     * Composes the card as a column: first the header row, then a usage row, a banner and a
     * description and links section, each of those last three shown only when the subscription
     * supplies its data.
     */
    @Composable
    private fun SubscriptionItem(
        scope: LazyItemScope
    ) {
    // The card opens at the bottom only when the group is expanded and there are preview configs
    // to show under it. An expanded group with an empty previewConfigs keeps the closed, fully
    // rounded card.
    val hasPreview = expanded && previewConfigs.isNotEmpty()
    // With a preview only the top corners are rounded, so the square bottom edge can meet the list
    // drawn below the card.
    val cardShape = if (hasPreview) {
        RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    } else {
        RoundedCornerShape(24.dp)
    }

    val bgColor = colors.cardBrush
    val borderColor = colors.border

    // Modifier order matters here. glassShadow comes before clip, so it is outside the clipped
    // area, while the background and border follow clip and take the card shape. With a preview,
    // the shadow and the full border are dropped and drawCornerBrackets outlines only the top and
    // the sides.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!hasPreview) Modifier.glassShadow(elevation = 8.dp, shape = cardShape) else Modifier)
            .clip(cardShape)
            .background(bgColor)
            .then(
                if (!hasPreview) Modifier.border(1.dp, borderColor, cardShape)
                else Modifier.drawBehind { drawCornerBrackets(borderColor, this) }
            )
    ) {
        Column {
            // A click anywhere on this header row toggles the group through toggleExpanded. The
            // round buttons later in the row carry their own clickable handlers.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { toggleExpanded(viewModel, subscriptionId) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow points down while expanded and right while collapsed.
                Icon(
                    imageVector = if (expanded) {
                        Icons.Filled.KeyboardArrowDown
                    } else {
                        Icons.Filled.ChevronRight
                    },
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.textSecondary
                )

                Spacer(modifier = Modifier.width(6.dp))

                // The premium badge needs both the premium flag and a subscription. A non-empty
                // logoUrl goes to CachedImage with a star box as its content, and otherwise a plain
                // star badge is drawn.
                if (isPremium.value && readSubscription(subscriptionState) != null) {
                    // The subscription is read again inside the branch. logoUrl is null when the
                    // subscription has no config or the config has no logoUrl, and the plain star
                    // badge is then used.
                    val subData = readSubscription(subscriptionState)
                    val logoUrl = subData?.config?.logoUrl
                    if (!logoUrl.isNullOrEmpty()) {
                        CachedImage(logoUrl, modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).border(1.dp, AppColors.premium.copy(alpha = 0.2f), RoundedCornerShape(8.dp))) {
                            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize().background(colors.surface)) {
                                Icon(
                                    imageVector = Icons.Filled.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = AppColors.premium
                                )
                            }
                        }
                    } else {
                        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(32.dp).background(AppColors.premium.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).border(1.dp, AppColors.premium.copy(alpha = 0.2f), RoundedCornerShape(8.dp))) {
                            Icon(
                                imageVector = Icons.Filled.Star,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = AppColors.premium
                            )
                        }
                    }

                    // This spacer exists only together with the badge, so without a badge the
                    // title sits 6dp from the arrow.
                    Spacer(modifier = Modifier.width(6.dp))
                }

                // weight(1f) lets the title column take the width left over, which pushes the
                // date, the count and the buttons to the right end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With premium and a subscription whose displayName() is "Alpha", the
                        // title is "★ Alpha". With no subscription, the default group title is
                        // shown without a star. The color below depends on isPremium alone.
                        val subTitle = if (isPremium.value && readSubscription(subscriptionState) != null) {
                            "★ ${readSubscription(subscriptionState)?.displayName() ?: ""}"
                        } else {
                            readSubscription(subscriptionState)?.displayName() ?: strings.defaultGroupTitle
                        }
                        AppText(
                            text = subTitle,
                            fontSize = 13.sp,
                            color = if (isPremium.value) {
                                AppColors.premium
                            } else {
                                colors.textPrimary
                            },
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    // This secondary line is shown only when the subscription has a non-null
                    // label.
                    readSubscription(subscriptionState)?.label?.let { country ->
                        Text(
                            text = country,
                            color = colors.textSecondary.copy(alpha = 0.5f),
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                // updatedAt is passed to Date(long), which reads it as milliseconds since the
                // epoch. remember is keyed on that value, so the text is formatted again only when
                // the value changes. No date is shown when updatedAt is null.
                readSubscription(subscriptionState)?.updatedAt?.let { latency ->
                    val dateStr = remember(latency) { getDateFormat().format(Date(latency)) }
                    Text(
                        text = dateStr,
                        color = colors.textSecondary.copy(alpha = 0.35f),
                        fontSize = 9.sp,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.padding(end = 4.dp)
                    )
                }

                // The badge counts the configs list passed to the constructor, not configsState.
                val countStr = configs.size.toString()
                Text(
                    text = countStr,
                    color = colors.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(
                            colors.primary.copy(alpha = 0.15f),
                            RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                )

                Spacer(modifier = Modifier.width(4.dp))
                // While isLoading is true, this button ignores clicks and a spinner replaces the
                // refresh icon, so no further refresh starts from here until loading ends.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(colors.surface.copy(alpha = 0.6f))
                        .clickable(enabled = !readFlagState(isLoading)) { refreshSubscription(subscriptionActions, subscriptionState) }
                ) {
                    if (readFlagState(isLoading)) {
                        CircularProgressIndicator(Modifier.size(13.dp), color = colors.primary, strokeWidth = 1.5.dp)
                    } else {
                        Icon(Icons.Default.Refresh, contentDescription = strings.refresh, modifier = Modifier.size(14.dp), tint = colors.textSecondary)
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))

                // Ids of the configs belonging to this group (configs without a subscription when there is none)
                val groupConfigIds = remember(configsState.value, readSubscription(subscriptionState)?.id) {
                    if (readSubscription(subscriptionState) == null) {
                        configsState.value.filter { it.subscriptionId == null }.map { it.id }.toSet()
                    } else {
                        configsState.value
                            .filter { it.subscriptionId == readSubscription(subscriptionState)!!.id }
                            .map { it.id }
                            .toSet()
                    }
                }
                // This is true while any id in selectedIds belongs to this group. For example,
                // selectedIds {c, x} against the group {a, c} gives true. While it is true, the
                // speed-test button ignores clicks and shows a spinner.
                val isTesting = selectedIds.value.any { it in groupConfigIds }
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(colors.surface.copy(alpha = 0.6f))
                        .clickable(enabled = !isTesting) { pingSubscription(subscriptionActions, subscriptionState) }
                ) {
                    if (isTesting) {
                        CircularProgressIndicator(Modifier.size(13.dp), color = colors.primary, strokeWidth = 1.5.dp)
                    } else {
                        Icon(Icons.Filled.Speed, contentDescription = strings.speedTest, modifier = Modifier.size(14.dp), tint = colors.textSecondary)
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                // The outer Box holds both the button and the DropdownMenu, so the menu is
                // positioned next to this button.
                Box {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(colors.surface.copy(alpha = 0.6f))
                            .clickable { showMenu(menuExpanded) }
                    ) {
                        Icon(Icons.Filled.MoreHoriz, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.textSecondary)
                    }

                    // The open state comes from menuExpanded, which showMenu sets and hideMenu
                    // clears. A dismiss request from outside the menu clears it as well.
                    DropdownMenu(expanded = readIsChecked(menuExpanded), onDismissRequest = { hideMenu(menuExpanded) }) {
                        // The menu is hidden first, then the dialog fields are filled, and
                        // onMenuDismiss runs last so that it sees the new dialogText and
                        // dialogUrl. A missing subscription gives the default group title and an
                        // empty URL.
                        DropdownMenuItem(
                            text = { Text(profileTitle) },
                            onClick = {
                                hideMenu(menuExpanded)
                                dialogText.value = readSubscription(subscriptionState)?.displayName() ?: strings.defaultGroupTitle
                                dialogUrl.value = readSubscription(subscriptionState)?.base ?: ""
                                onMenuDismiss()
                            }
                        )
                    }
                }
            }

            // The usage row appears only when the subscription has userInfo, and clicking it also
            // toggles the group.
            readSubscription(subscriptionState)?.userInfo?.let { info ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { toggleExpanded(viewModel, subscriptionId) }
                        .padding(horizontal = 16.dp)
                        .padding(top = 4.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With daysLeft 5 and not expired, daysLeftFormat is filled with 5. With
                    // daysLeft 0 and isExpired, the expired text is shown. A null daysLeft shows
                    // "∞" whatever isExpired says. String.format uses the default locale.
                    val daysText = info.daysLeft?.let { days ->
                        if (info.isExpired) {
                            strings.expired
                        } else {
                            String.format(strings.daysLeftFormat, days)
                        }
                    } ?: "\u221e"
                    Text(text = daysText, color = colors.textSecondary, fontSize = 10.sp)
                    Text(text = "|", color = colors.textSecondary, fontSize = 10.sp)

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(colors.surface.copy(alpha = 0.6f))
                    ) {
                        // An unlimited plan shows only the empty track. Otherwise the fraction is
                        // clamped, so 1.4 fills the whole bar and -0.2 becomes 0.
                        val progress = if (info.isUnlimited) 0f else info.usageFraction.coerceIn(0f, 1f)
                        // At zero the fill box is left out entirely rather than drawn with zero
                        // width.
                        if (progress > 0f) {
                            Box(
                                Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(progress)
                                    .background(colors.progressBrush, RoundedCornerShape(3.dp))
                            )
                        }
                    }

                    // used and total are shown as userInfo gives them, and an unlimited plan shows
                    // "∞" in place of the total.
                    val usageText = if (info.isUnlimited) {
                        "${info.used} / \u221e"
                    } else {
                        "${info.used} / ${info.total}"
                    }
                    Text(
                        text = usageText,
                        color = colors.textSecondary,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // Banners appear only for a subscription where isPremiumSubscription() is true.
            // settings is null when the subscription has no config or the config has no
            // premiumSettings.
            val premiumSub = readSubscription(subscriptionState)
            if (premiumSub != null && premiumSub.isPremiumSubscription()) {
                val settings = premiumSub.config?.premiumSettings
                val hasOwnBanner = !premiumSub.bannerText.isNullOrBlank()
                // Own bannerText "Sale" with bannerEnabled false still shows "Sale", because a
                // non-blank own text is enough by itself. Own text null, bannerEnabled false and
                // settings text "Promo" give a null bannerText, and the expiry branch is then
                // tried.
                val bannerEnabled = settings?.bannerEnabled == true
                // A blank own bannerText falls through to the settings text, so own text "" with
                // settings bannerEnabled and settings text "Promo" shows "Promo".
                val bannerText = (premiumSub.bannerText?.takeIf { it.isNotBlank() } ?: settings?.bannerText)
                    ?.takeIf { (hasOwnBanner || bannerEnabled) && it.isNotBlank() }
                // For every other banner field, the subscription's own value comes before the
                // settings value. For the URL the order is the own bannerUrl, then
                // bannerFallbackUrl, then the settings bannerUrl.
                if (bannerText != null) {
                    PremiumBanner(
                        bannerText,
                        premiumSub.bannerTitle ?: settings?.bannerTitle,
                        premiumSub.bannerUrl ?: premiumSub.bannerFallbackUrl ?: settings?.bannerUrl,
                        premiumSub.bannerButtonText ?: settings?.bannerButtonText,
                        premiumSub.bannerIconUrl ?: settings?.bannerIconUrl
                    )
                } else if (settings?.expiryBannerEnabled == true) {
                    // The expiry banner is tried only when no regular banner was chosen and
                    // expiryBannerEnabled is true. That test makes settings non-null here, which
                    // is why it is used without a safe call. The banner also needs userInfo
                    // reporting isExpiringSoon and a non-blank expiryBannerText.
                    if (premiumSub.userInfo?.isExpiringSoon == true && !settings.expiryBannerText.isNullOrBlank()) {
                        PremiumBanner(
                            settings.expiryBannerText,
                            settings.expiryBannerTitle,
                            settings.expiryBannerUrl,
                            settings.expiryBannerButtonText,
                            settings.expiryBannerIconUrl
                        )
                    }
                }
            }

            // A blank description counts as absent, so "  " shows no paragraph.
            val description = readSubscription(subscriptionState)?.description?.takeIf { it.isNotBlank() }
            // selectableText is dropped only when it is empty, so text made only of spaces still
            // passes isNotEmpty and is shown.
            val selectableText = readSubscription(subscriptionState)?.config?.premiumSettings?.selectableText
                ?.takeIf { it.isNotEmpty() }
            // This is true when at least one of the four contact fields is non-blank. All four
            // read as null when there is no subscription, so it is then false.
            val hasLinks = !readSubscription(subscriptionState)?.channelUrl.isNullOrBlank() ||
                !readSubscription(subscriptionState)?.supportUrl.isNullOrBlank() ||
                !readSubscription(subscriptionState)?.websiteUrl.isNullOrBlank() ||
                !readSubscription(subscriptionState)?.supportEmail.isNullOrBlank()

            // The whole section, together with its click-to-toggle area, is left out when there is
            // no description, no link and no selectable text.
            if (description != null || hasLinks || selectableText != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { toggleExpanded(viewModel, subscriptionId) }
                ) {
                    description?.let { text ->
                        Text(
                            text = text,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            color = colors.textSecondary,
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                    }

                    // The chip row appears when there are links or selectable text. A description
                    // alone shows only the paragraph.
                    if (hasLinks || selectableText != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            readSubscription(subscriptionState)?.channelUrl?.takeIf { it.isNotBlank() }?.let { link ->
                                val isTelegram = link.contains("t.me", ignoreCase = true)
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(colors.primary.copy(alpha = 0.1f))
                                        .clickable { openLink(link) }
                                        .padding(horizontal = 10.dp, vertical = 5.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = if (isTelegram) {
                                            Icons.AutoMirrored.Filled.Send
                                        } else {
                                            Icons.Filled.Campaign
                                        },
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = colors.primary
                                    )
                                    Text(text = strings.openLabel, color = colors.primary, fontSize = 11.sp)
                                }
                            }

                            // The support chip appears only for a non-blank supportUrl and opens
                            // it through openWebLink.
                            readSubscription(subscriptionState)?.supportUrl?.takeIf { it.isNotBlank() }?.let { link ->
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(colors.secondary.copy(alpha = 0.1f))
                                        .clickable { openWebLink(link) }
                                        .padding(horizontal = 10.dp, vertical = 5.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = colors.secondary
                                    )
                                    Text(text = strings.support, color = colors.secondary, fontSize = 11.sp)
                                }
                            }

                            // The website chip appears only for a non-blank websiteUrl and opens
                            // it through openWebsite.
                            readSubscription(subscriptionState)?.websiteUrl?.takeIf { it.isNotBlank() }?.let { link ->
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(colors.secondary.copy(alpha = 0.1f))
                                        .clickable { openWebsite(link) }
                                        .padding(horizontal = 10.dp, vertical = 5.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Language,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = colors.secondary
                                    )
                                    Text(text = strings.openLabel, color = colors.secondary, fontSize = 11.sp)
                                }
                            }

                            // The email chip appears only for a non-blank supportEmail. openEmail
                            // turns the address into a mailto: URI for the default mail client.
                            readSubscription(subscriptionState)?.supportEmail?.takeIf { it.isNotBlank() }?.let { email ->
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(colors.secondary.copy(alpha = 0.1f))
                                        .clickable { openEmail(email) }
                                        .padding(horizontal = 10.dp, vertical = 5.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Email,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = colors.secondary
                                    )
                                    Text(text = strings.email, color = colors.secondary, fontSize = 11.sp)
                                }
                            }

                            // weight(1f) gives the selectable text the width left over after the
                            // chips, and SelectionContainer lets the user select and copy that
                            // text.
                            selectableText?.let { text ->
                                SelectionContainer(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = text,
                                        color = colors.textSecondary,
                                        fontSize = 11.sp,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Rounded top corners and side borders only; the bottom stays open so the card joins the expanded list below.
private fun drawCornerBrackets(color: Color, scope: DrawScope) {
    // Pixel sizes come from the DrawScope's density. At density 2, strokePx is 2 and lenPx is 48.
    val strokePx = scope.run { 1.dp.toPx() }
    val lenPx = scope.run { 24.dp.toPx() }
    // The corner arcs are quarters of a circle whose diameter is twice lenPx. Each corner radius
    // therefore equals lenPx, which is 24dp and matches the 24dp top corners of cardShape.
    val diameter = lenPx * 2
    // The arc sweeps 90 degrees from 180 (left) to 270 (top), which draws the top-left corner.
    // With lenPx 48 it runs from (0, 48) to (48, 0), where the top line starts.
    scope.drawArc(color, 180f, 90f, false, topLeft = Offset(0f, 0f), size = Size(diameter, diameter), style = Stroke(strokePx))
    // The top line runs between the two arcs at y = strokePx/2, so its whole stroke stays inside
    // the canvas. With width 400 and lenPx 48, it spans x 48 to 352.
    scope.drawLine(color, Offset(lenPx, strokePx / 2), Offset(scope.size.width - lenPx, strokePx / 2), strokePx)
    // The top-right arc sweeps from 270 to 360 inside an oval placed flush with the right edge,
    // ending at (width, lenPx).
    scope.drawArc(color, 270f, 90f, false, topLeft = Offset(scope.size.width - diameter, 0f), size = Size(diameter, diameter), style = Stroke(strokePx))
    // Each side line starts at y = lenPx, where its arc ends, and runs to the bottom. No bottom
    // line is drawn.
    scope.drawLine(color, Offset(strokePx / 2, lenPx), Offset(strokePx / 2, scope.size.height), strokePx)
    scope.drawLine(color, Offset(scope.size.width - strokePx / 2, lenPx), Offset(scope.size.width - strokePx / 2, scope.size.height), strokePx)
}

/**
 * Toggles the expansion of the subscription's group; the header, the usage row and the links all
 * call it.
 */
private fun toggleExpanded(e: ServersViewModel, s: String) { e.toggleExpanded(s) }

/**
 * A present subscription is refreshed by its id. With no subscription, the ungrouped configs are
 * refreshed instead.
 */
private fun refreshSubscription(j: VpnViewModel, sub: State<Subscription?>) {
    val subscription = readSubscription(sub)
    if (subscription != null) {
        j.refreshSubscription(subscription.id)
    } else {
        j.refreshUngrouped()
    }
}

/**
 * A present subscription is pinged by its id. With no subscription, pingUngrouped is called
 * instead.
 */
private fun pingSubscription(j: VpnViewModel, sub: State<Subscription?>) {
    val subscription = readSubscription(sub)
    if (subscription != null) {
        j.pingSubscription(subscription.id)
    } else {
        j.pingUngrouped()
    }
}

/**
 * showMenu passes true, and hideMenu below passes false, to updateFlag with the menu's state.
 */
private fun showMenu(expanded: MutableState<Boolean>) { updateFlag(expanded, true) }

private fun hideMenu(expanded: MutableState<Boolean>) { updateFlag(expanded, false) }

/**
 * browse throws, for example, URISyntaxException for a malformed link such as one containing a
 * space, and UnsupportedOperationException where browsing is not supported. Any exception is
 * caught and ignored, so the click then does nothing.
 */
private fun openLink(link: String) {
    try {
        Desktop.getDesktop().browse(URI(link))
    } catch (_: Exception) {
    }
}

/**
 * The body is the same as openLink, and any exception from the URI or from browse is likewise
 * ignored.
 */
private fun openWebLink(link: String) {
    try {
        Desktop.getDesktop().browse(URI(link))
    } catch (_: Exception) {
    }
}

/**
 * The body is the same as openLink, and any exception from the URI or from browse is likewise
 * ignored.
 */
private fun openWebsite(link: String) {
    try {
        Desktop.getDesktop().browse(URI(link))
    } catch (_: Exception) {
    }
}

/**
 * "mailto:" is put in front of the address. An address like "a b@x" makes URI throw
 * URISyntaxException, which is ignored like any failure from mail().
 */
private fun openEmail(email: String) {
    try {
        Desktop.getDesktop().mail(URI("mailto:$email"))
    } catch (_: Exception) {
    }
}
}
