/*
 * Shows the routing profile settings. By default it is a list of profile cards, and while
 * ProfileController reports an edit in progress, it is an editor for one profile instead. Card
 * buttons turn directly into controller calls. The editor copies the profile's fields into local
 * Compose state, lets the user change them, and on Save builds a copy of the profile from that
 * state and hands it back to the controller. Rule lists are edited as newline-separated text and
 * are split back into lists only when saving. The remaining composables are stateless building
 * blocks that take a value and report changes through callbacks.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import llc.itdev.incy.domain.model.DNSType
import llc.itdev.incy.domain.model.DomainStrategy
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.RoutingType
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.presentation.ui.components.softShadow
import llc.itdev.incy.viewmodel.ProfileController

@Composable
fun RoutingSettingsScreen(
    controller: ProfileController,
    onBack: () -> Unit
) {
    // Colors and strings come from composition locals, so a theme or language change recomposes
    // the screen with new values.
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // collectAsState subscribes to each controller flow, so any new emission of the profiles,
    // active id or editing state recomposes the screen.
    val profiles by controller.profiles.collectAsState()
    val activeProfileId by controller.activeProfileId.collectAsState()
    val isEditing by controller.isEditing.collectAsState()
    val editingProfile by controller.editingProfile.collectAsState()

    // The editor needs both conditions. If isEditing is true but editingProfile is still null, the
    // list stays on screen rather than an empty editor.
    if (isEditing && editingProfile != null) {
        // The editor's callbacks all go to the controller. The list comes back only once the
        // controller clears isEditing or editingProfile, because this screen keeps no editing flag
        // of its own.
        RoutingProfileEditor(
            profile = editingProfile!!,
            onSave = { controller.saveProfile(it) },
            onCancel = { controller.cancelEditing() },
            onSelect = { controller.selectProfile(it) },
            controller = controller
        )
    } else {
        // The list layout is a fixed top bar above a scrolling column that fills the remaining
        // height.
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.surface)
                    .padding(16.dp, 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back only calls onBack. It changes no profile or editing state.
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.textPrimary
                    )
                }
                Text(
                    text = strings.routingSettingsTitle,
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp)
                )
                // Add only asks the controller for a new profile. Whether the editor opens
                // afterwards depends on what createProfile does to the editing flows.
                IconButton(onClick = { controller.createProfile() }) {
                    Icon(
                        Icons.Default.Add, contentDescription = null, tint = colors.textPrimary
                    )
                }
            }

            // The description and the bottom spacer are list items, so they scroll together with
            // the cards instead of staying pinned.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The description is the first item, so it sits above the first profile card.
                item {
                    Text(
                        strings.routingSettingsDescription,
                        fontSize = 14.sp,
                        color = colors.textHint,
                    )
                }
                // Keyed by id, so each card's remembered expanded flag stays with its profile.
                items(profiles, key = { it.id }) { profile ->
                    RoutingProfileCard(
                        profile = profile,
                        isActive = profile.id == activeProfileId,
                        onClick = { controller.selectProfile(profile) },
                        onEdit = { controller.editProfile(profile) },
                        onCopy = { controller.duplicateProfile(profile) },
                        onCopyJson = { CopyProfileAction(controller, profile)(); ToastManager.showSuccess(strings.copiedMessage) },
                        onSetDefault = { controller.setDefaultProfile(profile) },
                        onDelete = { controller.deleteProfile(profile) }
                    )
                }
                // Empty space at the end lets the last card scroll clear of the screen edge.
                item {
                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    }
}

/**
 * A card shows one profile. Tapping the body selects the profile, and the arrow reveals a row of
 * actions that are forwarded unchanged to the callbacks.
 */
@Composable
private fun RoutingProfileCard(
    profile: RoutingProfile,
    isActive: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onCopy: () -> Unit,
    onCopyJson: () -> Unit,
    onSetDefault: () -> Unit,
    onDelete: () -> Unit
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Each card has its own expanded flag. It starts collapsed and survives recomposition, but is
    // lost when the card leaves the composition.
    var expanded by remember { mutableStateOf(false) }

    // The modifier order matters here. The clip comes before the background so the tint follows
    // the rounded corners. The Card container is transparent so that background shows through. The
    // clickable sits inside the clip so its ripple is rounded too.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .softShadow(6.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .then(
                if (isActive) Modifier.background(colors.primary.copy(alpha = 0.1f))
                else Modifier.background(colors.cardGradient)
            )
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(
            1.dp, if (isActive) colors.primary.copy(alpha = 0.4f) else colors.border
        ),
    ) {
        // The header row sits on top, and below it the action row appears only while the card is
        // expanded.
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name column takes weight 1f, so it gets all width left over after the active
                // label and the arrow button.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = profile.name,
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(4.dp))
                    // The badge reflects profile.type only. It does not change when rules are
                    // edited.
                    ProfileTypeBadge(profile.type)
                }
                // The active label appears only on the card whose id equals the controller's
                // active profile id.
                if (isActive) {
                    Text(text = strings.active, color = colors.primary, fontSize = 12.sp)
                }
                // The arrow button handles its own tap, so expanding or collapsing a card does not
                // select its profile.
                IconButton(onClick = { expanded = !expanded }) {
                    Icon(
                        if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = colors.textHint
                    )
                }
            }
            // The action buttons are composed only while expanded, and they animate in and out
            // with the flag.
            AnimatedVisibility(visible = expanded) {
                // Wraps to a second line where the card is too narrow for all five actions.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each button calls its callback directly on tap. None of them asks for
                    // confirmation, Delete included.
                    TextButton(onClick = onEdit) { Text("Edit", color = colors.primary) }
                    TextButton(onClick = onCopy) { Text("Copy", color = colors.textHint) }
                    // Only this label comes from the localized strings; the other action labels
                    // are fixed English text.
                    TextButton(onClick = onCopyJson) { Text(strings.copyJsonLabel, color = colors.textHint) }
                    TextButton(onClick = onSetDefault) { Text("Set default", color = colors.textHint) }
                    TextButton(onClick = onDelete) { Text("Delete", color = Color(0xFFEF5350)) }
                }
            }
        }
    }
}

/**
 * Maps a routing type to a label and a color, shown as a small tinted pill.
 */
@Composable
fun ProfileTypeBadge(type: RoutingType) {
    val colors = LocalAppColors.current
    // The when is exhaustive over RoutingType. Adding a new type will not compile until it gets a
    // label and color here.
    val (label, color) = when (type) {
        RoutingType.GLOBAL -> "Global" to colors.primary
        RoutingType.BYPASS_LAN -> "Bypass LAN" to Color(0xFF4CAF50)
        RoutingType.BYPASS_REGION -> "Bypass Region" to Color(0xFFFF9800)
        RoutingType.CUSTOM -> "Custom" to Color(0xFF9C27B0)
    }
    // The pill background is the label color at 15% alpha, so the text stays readable on its own
    // tint.
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(text = label, color = color, fontSize = 11.sp)
    }
}

// === Routing Profile Editor ===
@Composable
private fun RoutingProfileEditor(
    profile: RoutingProfile,
    onSave: (RoutingProfile) -> Unit,
    onCancel: () -> Unit,
    onSelect: (RoutingProfile) -> Unit,
    controller: ProfileController
) {
    // Edits an editing copy of one profile. Nothing reaches the controller until Save, except the
    // GeoIP update, which sends the URLs as currently typed.
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // This scope belongs to the editor's composition. A GeoIP update launched in it is cancelled
    // when the editor leaves the screen.
    val scope = rememberCoroutineScope()

    // Every field is seeded from the profile once, when the editor first composes. remember has no
    // key, so if a different profile arrives while the editor stays composed, the fields keep
    // their earlier values.
    var name by remember { mutableStateOf(profile.name) }
    var isEnabled by remember { mutableStateOf(profile.isEnabled) }
    var bypassLan by remember { mutableStateOf(profile.bypassLan) }
    var remoteDnsType by remember { mutableStateOf(profile.remoteDnsType) }
    var remoteDns by remember { mutableStateOf(profile.remoteDns) }
    var remoteDnsFallback by remember { mutableStateOf(profile.remoteDnsFallback) }
    var directDnsType by remember { mutableStateOf(profile.directDnsType) }
    var directDns by remember { mutableStateOf(profile.directDns) }
    var directDnsFallback by remember { mutableStateOf(profile.directDnsFallback) }
    var fakeDns by remember { mutableStateOf(profile.fakeDns) }
    // Rule lists become newline-joined text for editing. For example, ["a.example", "b.example"]
    // becomes "a.example\nb.example", and Save splits the text back apart.
    var directDomains by remember { mutableStateOf(profile.directDomains.joinToString("\n")) }
    var directIps by remember { mutableStateOf(profile.directIps.joinToString("\n")) }
    var proxyDomains by remember { mutableStateOf(profile.proxyDomains.joinToString("\n")) }
    var proxyIps by remember { mutableStateOf(profile.proxyIps.joinToString("\n")) }
    var blockDomains by remember { mutableStateOf(profile.blockDomains.joinToString("\n")) }
    var blockIps by remember { mutableStateOf(profile.blockIps.joinToString("\n")) }
    var domainStrategy by remember { mutableStateOf(profile.domainStrategy) }
    // routeOrder is held in a read-only val and no control here changes it, so Save writes back
    // exactly the value read from the profile.
    val routeOrder by remember { mutableStateOf(profile.routeOrder) }
    var geoIpUrl by remember { mutableStateOf(profile.geoIpUrl) }
    var geoSiteUrl by remember { mutableStateOf(profile.geoSiteUrl) }
    // A null sourceUrl becomes an empty string so the text field can bind to it. Save turns a
    // blank field back into null.
    var sourceUrl by remember { mutableStateOf(profile.sourceUrl ?: "") }
    // The update interval is kept as a number. The text field below shows its string form and
    // accepts only input that parses.
    var updateInterval by remember { mutableStateOf(profile.updateInterval) }
    // Key of the rules section that is currently expanded, null when all are collapsed
    var expandedSection by remember { mutableStateOf<String?>(null) }
    // This flag covers only the GeoIP update started from this editor. The button also watches the
    // controller's isGeoUpdating, which may be set by updates started elsewhere.
    var isUpdating by remember { mutableStateOf(false) }

    val isGeoUpdating by controller.isGeoUpdating.collectAsState()
    // geoLastUpdated is nullable. While it is null, no timestamp line is shown under the update
    // button.
    val geoLastUpdated by controller.geoLastUpdated.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back here cancels. The controller is told to stop editing, and the local edits are
            // dropped without saving.
            IconButton(onClick = onCancel) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.textPrimary
                )
            }
            // The title is fixed text and does not show the profile's name.
            Text(
                "Edit Profile",
                color = colors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp)
            )
            // Save starts from profile.copy, so any field not listed keeps the value the profile
            // had when editing began. updatedAt is stamped with the current wall-clock time in
            // milliseconds.
            TextButton(
                onClick = {
                    val updated = profile.copy(
                        name = name,
                        isEnabled = isEnabled,
                        remoteDnsType = remoteDnsType,
                        remoteDns = remoteDns,
                        remoteDnsFallback = remoteDnsFallback,
                        directDnsType = directDnsType,
                        directDns = directDns,
                        directDnsFallback = directDnsFallback,
                        fakeDns = fakeDns,
                        geoIpUrl = geoIpUrl,
                        geoSiteUrl = geoSiteUrl,
                        directDomains = directDomains.lines().filter { it.isNotBlank() },
                        proxyDomains = proxyDomains.lines().filter { it.isNotBlank() },
                        blockDomains = blockDomains.lines().filter { it.isNotBlank() },
                        directIps = directIps.lines().filter { it.isNotBlank() },
                        proxyIps = proxyIps.lines().filter { it.isNotBlank() },
                        blockIps = blockIps.lines().filter { it.isNotBlank() },
                        domainStrategy = domainStrategy,
                        routeOrder = routeOrder,
                        bypassLan = bypassLan,
                        updatedAt = System.currentTimeMillis(),
                        // A blank URL is stored as no URL
                        sourceUrl = sourceUrl.ifBlank { null },
                        updateInterval = updateInterval
                    )
                    onSave(updated)
                }
            ) {
                // Save does not check the fields. Empty names or server fields are passed on as
                // typed.
                Text("Save", color = colors.primary, fontWeight = FontWeight.SemiBold)
            }
        }

        // Sections are spaced 20dp apart, which is wider than the 12dp between cards on the list
        // screen.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                // Name and the enabled flag go straight into the saved copy, with no trimming.
                EditorSection("Basic") {
                    // Name edits land in local state only. The card list keeps showing the old
                    // name until Save.
                    EditorTextField("Name", name, { name = it })
                    Spacer(Modifier.height(12.dp))
                    EditorSwitch(
                        "Enabled",
                        "Enable this routing profile",
                        isEnabled,
                        { isEnabled = it }
                    )
                }
            }
            item {
                // The remote and direct DNS settings follow the same pattern: a type picker, a
                // server and a fallback, each with its own local state.
                EditorSection("DNS") {
                    Text(
                        "Remote DNS",
                        color = colors.textHint,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                    // The remote picker is tinted with the primary color and the direct picker
                    // with green, matching the Proxy and Direct rule section tints.
                    DnsTypePicker(remoteDnsType, colors.primary) { remoteDnsType = it }
                    Spacer(Modifier.height(12.dp))
                    // Server and fallback are free text. Whatever is typed, blank included, is
                    // saved as is.
                    EditorTextField("Remote DNS server", remoteDns, { remoteDns = it })
                    Spacer(Modifier.height(12.dp))
                    EditorTextField("Remote DNS fallback", remoteDnsFallback, { remoteDnsFallback = it })
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "Direct DNS",
                        color = colors.textHint,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                    // Changing the direct type does not touch the direct server text; both are
                    // saved independently.
                    DnsTypePicker(directDnsType, Color(0xFF4CAF50)) { directDnsType = it }
                    Spacer(Modifier.height(12.dp))
                    EditorTextField("Direct DNS server", directDns, { directDns = it })
                    Spacer(Modifier.height(12.dp))
                    EditorTextField("Direct DNS fallback", directDnsFallback, { directDnsFallback = it })
                    Spacer(Modifier.height(12.dp))
                    // The Fake DNS switch only flips the local flag. Its effect comes from
                    // whatever reads fakeDns after Save.
                    EditorSwitch(
                        "Fake DNS",
                        "Use FakeDNS for proxied domains",
                        fakeDns,
                        { fakeDns = it }
                    )
                }
            }
            // The badge counts use the same non-blank filter as Save, so a badge matches what will
            // be stored. For example, "a\n\n  \nb" counts 2.
            item {
                ExpandableRulesSection(
                    title = "Direct",
                    tint = Color(0xFF4CAF50),
                    isExpanded = expandedSection == "direct",
                    onToggle = { expandedSection = if (expandedSection == "direct") null else "direct" },
                    count = directDomains.lines().count { it.isNotBlank() },
                    ipCount = directIps.lines().count { it.isNotBlank() }
                ) {
                    // Bypass LAN sits inside the Direct section, so it is reachable only while
                    // that section is expanded. Its value is saved as bypassLan.
                    EditorSwitch(
                        "Bypass LAN",
                        "Bypass local network traffic",
                        bypassLan,
                        { bypassLan = it }
                    )
                    Spacer(Modifier.height(12.dp))
                    // The placeholder shows only while the field is empty. It is a hint and is
                    // never saved.
                    EditorTextArea("Domains", directDomains, { directDomains = it }, "site.example")
                    Spacer(Modifier.height(12.dp))
                    // IP entries are not checked here. Each non-blank line is saved exactly as
                    // typed, including any spaces around it.
                    EditorTextArea("IP", directIps, { directIps = it }, "203.0.113.0/24")
                }
            }
            // Proxy rules work like Direct rules, minus the LAN switch, and are saved into
            // proxyDomains and proxyIps.
            item {
                ExpandableRulesSection(
                    title = "Proxy",
                    tint = colors.primary,
                    isExpanded = expandedSection == "proxy",
                    onToggle = { expandedSection = if (expandedSection == "proxy") null else "proxy" },
                    count = proxyDomains.lines().count { it.isNotBlank() },
                    ipCount = proxyIps.lines().count { it.isNotBlank() }
                ) {
                    EditorTextArea("Domains", proxyDomains, { proxyDomains = it }, "site.example")
                    Spacer(Modifier.height(12.dp))
                    EditorTextArea("IP", proxyIps, { proxyIps = it }, "203.0.113.0/24")
                }
            }
            // Block rules are saved into blockDomains and blockIps, and the header is tinted red.
            item {
                ExpandableRulesSection(
                    title = "Block",
                    tint = Color(0xFFEF5350),
                    isExpanded = expandedSection == "block",
                    onToggle = { expandedSection = if (expandedSection == "block") null else "block" },
                    count = blockDomains.lines().count { it.isNotBlank() },
                    ipCount = blockIps.lines().count { it.isNotBlank() }
                ) {
                    EditorTextArea("Domains", blockDomains, { blockDomains = it }, "site.example")
                    Spacer(Modifier.height(12.dp))
                    EditorTextArea("IP", blockIps, { blockIps = it }, "203.0.113.0/24")
                }
            }
            item {
                // Lists every DomainStrategy constant in declaration order, labelled with its
                // constant name. Tapping one sets the local choice; only color and weight mark
                // which one is selected.
                EditorSection("Domain Strategy") {
                    DomainStrategy.entries.forEach { strategy ->
                        val isSelected = domainStrategy == strategy
                        Text(
                            text = strategy.name,
                            color = if (isSelected) colors.primary else colors.textHint,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { domainStrategy = strategy }
                                .padding(vertical = 8.dp)
                        )
                    }
                }
            }
            item {
                // GeoIP and GeoSite URLs can be saved with Save, or sent for an immediate update
                // with the button below.
                EditorSection("GeoIP / GeoSite") {
                    EditorTextField("GeoIP URL", geoIpUrl, { geoIpUrl = it })
                    Spacer(Modifier.height(12.dp))
                    EditorTextField("GeoSite URL", geoSiteUrl, { geoSiteUrl = it })
                    Spacer(Modifier.height(12.dp))
                    // The update sends a copy of the profile with the URLs as currently typed, but
                    // it does not save them. The finally block clears the flag even if
                    // updateGeoFiles throws or the coroutine is cancelled. The button stays
                    // disabled while either flag is set, so this screen cannot start a second
                    // update on top of one already running.
                    TextButton(
                        onClick = {
                            scope.launch {
                                isUpdating = true
                                try {
                                    controller.updateGeoFiles(
                                        profile.copy(geoIpUrl = geoIpUrl, geoSiteUrl = geoSiteUrl)
                                    )
                                } finally {
                                    isUpdating = false
                                }
                            }
                        },
                        enabled = !isUpdating && !isGeoUpdating
                    ) {
                        Text(strings.update, color = colors.primary)
                    }
                    // Date takes milliseconds since the epoch. The timestamp is formatted with the
                    // device's default locale and time zone.
                    geoLastUpdated?.let { time ->
                        Text(
                            DateFormat.getDateTimeInstance().format(Date(time)),
                            color = colors.textHint,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // This section exists for a profile that came with a URL, so clearing the field keeps
            // it for a new address. A profile with no URL never shows it here. A blank URL is
            // saved as null.
            if (profile.sourceUrl != null) {
                // The URL field edits local text only. A changed address takes effect through
                // Save.
                item {
                    EditorSection("Subscription") {
                        EditorTextField("URL", sourceUrl, { sourceUrl = it })
                        Spacer(Modifier.height(12.dp))
                        // Typing is kept only when the whole text parses as a Long. For example,
                        // "30" sets 30, while "" or "3a" leaves the old value, so the field snaps
                        // back. The field cannot be emptied, and negative values such as "-5" are
                        // accepted.
                        EditorTextField(
                            "Update interval",
                            updateInterval.toString(),
                            { value -> value.toLongOrNull()?.let { updateInterval = it } }
                        )
                    }
                }
            }
            // The trailing space lets the last section scroll clear of the screen bottom.
            item {
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

// === Shared UI Components ===
@Composable
fun DnsTypePicker(
    current: DNSType, tint: Color, onSelect: (DNSType) -> Unit
) {
    // The picker keeps no state. The caller owns the selected type and updates it through
    // onSelect.
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One box per DNSType constant, in declaration order. Each takes weight 1f, so all share
        // the row width equally however many constants there are.
        DNSType.entries.forEach { type ->
            val isSelected = current == type
            // The selected box is filled and outlined with the tint. The others get the surface
            // color and the plain border.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSelected) tint else colors.surface)
                    .border(
                        1.dp, if (isSelected) tint else colors.border, RoundedCornerShape(8.dp)
                    )
                    .clickable { onSelect(type) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label is the constant's name, shown in white and bold only on the selected
                // box.
                Text(
                    type.name, color = if (isSelected) Color.White else colors.textSecondary, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

@Composable
private fun ExpandableRulesSection(
    title: String,
    tint: Color,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    count: Int,
    ipCount: Int,
    content: @Composable () -> Unit
) {
    // A rules section has a header with the title and counts, and a body shown only when
    // isExpanded is true. The caller decides which section is open through onToggle.
    val colors = LocalAppColors.current
    Column {
        // The whole header row is the tap target, so tapping anywhere on it calls onToggle.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.cardBackground)
                .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                .clickable { onToggle() }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes weight 1f, pushing the badges and the arrow to the right edge.
            Text(
                title,
                color = tint,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // When both counts are zero, no badges and no spacer are shown, so the arrow sits
            // right after the title.
            if (count > 0 || ipCount > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The domain badge shows only the number. The IP badge, below, adds an "IP"
                    // suffix and a lighter background to tell them apart.
                    if (count > 0) {
                        Box(
                            modifier = Modifier
                                .background(tint.copy(alpha = 0.15f), RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            Text(
                                "$count",
                                color = tint,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    if (ipCount > 0) {
                        Box(
                            modifier = Modifier
                                .background(tint.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            Text("$ipCount IP", color = tint, fontSize = 12.sp)
                        }
                    }
                }
                // The gap before the arrow exists only when at least one badge is shown.
                Spacer(Modifier.width(8.dp))
            }
            Icon(
                imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = colors.textHint
            )
        }
        // The body is composed only while expanded. Collapsed sections hold no text fields, but
        // their text stays in the caller's state.
        AnimatedVisibility(visible = isExpanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
            ) {
                content()
            }
        }
    }
}

@Composable
fun EditorSection(
    title: String, content: @Composable () -> Unit
) {
    // Puts a title above a rounded, bordered card that holds the caller's content.
    val colors = LocalAppColors.current
    Column {
        Text(
            title,
            color = colors.textHint,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 4.dp, bottom = 10.dp)
        )
        // The card is clipped before its background and border are drawn, so both follow the 16dp
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.cardBackground)
                .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            content()
        }
    }
}

@Composable
fun EditorTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    placeholder: String = ""
) {
    // A single-line labeled text field. It keeps no state and shows exactly the value it is given.
    val colors = LocalAppColors.current
    Column {
        Text(
            label,
            color = colors.textHint,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        // Disabled fields use the hint color for their text. That color and the enabled flag are
        // the only signs the field is disabled.
        val textStyle = LocalTextStyle.current.copy(
            color = if (enabled) colors.textPrimary else colors.textHint,
            fontSize = 15.sp,
        )
        // Every keystroke goes to onValueChange. Callers that ignore a change, as the update
        // interval does, keep the old text on screen.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface, RoundedCornerShape(10.dp))
                .border(1.dp, colors.border, RoundedCornerShape(10.dp))
                .padding(12.dp),
            enabled = enabled,
            textStyle = textStyle,
            singleLine = true,
            cursorBrush = SolidColor(colors.primary),
            decorationBox = { innerTextField ->
                Box {
                    // The placeholder is drawn under the text in the same Box, and only when the
                    // value is empty and a placeholder was given. The default of "" means no
                    // placeholder.
                    if (value.isEmpty() && placeholder.isNotEmpty()) {
                        Text(placeholder, color = colors.textHint.copy(alpha = 0.5f), fontSize = 15.sp)
                    }
                    innerTextField()
                }
            }
        )
    }
}

@Composable
private fun EditorTextArea(
    label: String, value: String, onValueChange: (String) -> Unit,
    placeholder: String, enabled: Boolean = true
) {
    // A multi-line variant of the text field for rule lists. It uses monospace text, a minimum
    // height, and a one-entry-per-line hint below.
    val colors = LocalAppColors.current
    Column {
        // The label row is left out entirely when the label is empty, so no blank space is kept
        // for it.
        if (label.isNotEmpty()) {
            Text(
                label,
                color = colors.textHint,
                fontSize = 13.sp,
                modifier = Modifier.padding(bottom = 6.dp)
            )
        }
        // Monospace keeps domains and CIDR ranges aligned column by column across lines.
        val textStyle = LocalTextStyle.current.copy(
            color = if (enabled) colors.textPrimary else colors.textHint,
            fontSize = 13.sp,
            fontFamily = FontFamily.Monospace
        )
        // singleLine false lets Enter insert newlines, which is how the editor separates entries.
        // The field grows past 100dp as lines are added.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 100.dp)
                .background(colors.surface, RoundedCornerShape(10.dp))
                .border(1.dp, colors.border, RoundedCornerShape(10.dp))
                .padding(12.dp),
            enabled = enabled,
            textStyle = textStyle,
            singleLine = false,
            cursorBrush = SolidColor(colors.primary),
            decorationBox = { innerTextField ->
                Box {
                    // Like the single-line field, the placeholder shows only while the value is
                    // empty and a placeholder was given, here in the same monospace style.
                    if (value.isEmpty() && placeholder.isNotEmpty()) {
                        Text(
                            placeholder,
                            color = colors.textHint.copy(alpha = 0.5f),
                            fontSize = 13.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    innerTextField()
                }
            }
        )
        // The hint is always shown under the field, whether it is empty or not.
        Text(
            "One entry per line",
            color = colors.textHint.copy(alpha = 0.6f),
            fontSize = 11.sp,
            modifier = Modifier.padding(start = 4.dp, top = 4.dp)
        )
    }
}

@Composable
fun EditorSwitch(
    label: String,
    desc: String,
    checked: Boolean,
    onChecked: (Boolean) -> Unit,
    enabled: Boolean = true
) {
    // A switch row with a label and a description. The caller holds checked and updates it through
    // onChecked.
    val colors = LocalAppColors.current
    // Tapping the row sends the inverse of checked, the same value a tap on the switch itself
    // would send. When enabled is false, both are inert.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled) { onChecked(!checked) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // Only the label dims when disabled; the description uses the hint color either way.
            Text(label, fontSize = 15.sp, color = if (enabled) colors.textPrimary else colors.textHint)
            Text(desc, fontSize = 12.sp, color = colors.textHint)
        }
        // The thumb uses the primary text color in both positions; only the track color shows the
        // state.
        Switch(
            checked = checked,
            onCheckedChange = onChecked,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colors.textPrimary,
                checkedTrackColor = colors.primary,
                uncheckedThumbColor = colors.textPrimary,
                uncheckedTrackColor = colors.textHint.copy(alpha = 0.3f)
            ),
            enabled = enabled
        )
    }
}
