/*
 * Lays out two parallel DNS editors, remote (proxy) in the accent color and domestic (direct) in a
 * fixed green, followed by a FakeDNS switch. Each editor is a type picker plus one text field, and
 * which field appears depends on the type read back from that group's own state on every
 * recomposition. The remote and domestic groups each have separate type, DoH URL and IP address
 * states, so their settings are held apart.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.DNSType
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun DnsSectionFieldsContent(
    colors: AppColors,
    dnsType: MutableState<DNSType>,
    dohUrl: MutableState<String>,
    ipAddress: MutableState<String>,
    domesticDnsType: MutableState<DNSType>,
    domesticDohUrl: MutableState<String>,
    domesticIpAddress: MutableState<String>,
    fakeDns: MutableState<Boolean>
) {
    Text("Remote DNS (proxy)", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = colors.accent(), modifier = Modifier.padding(bottom = 8.dp))
    DnsTypePicker(current = getDnsType(dnsType), tint = colors.accent()) { setDnsType(dnsType, it) }
    Spacer(Modifier.height(12.dp))
    // DNSType.DOH shows the DoH URL field and any other type shows the IP address field; only the
    // visible field's state is read or written in this branch.
    if (getDnsType(dnsType) == DNSType.DOH) {
        EditorTextField(
            label = "URL (DoH)", value = getAddressText(dohUrl),
            onValueChange = { setAddressText(dohUrl, it) },
            placeholder = "https://cloudflare-dns.com/dns-query"
        )
    } else {
        EditorTextField(
            label = "IP address", value = getLabelText(ipAddress),
            onValueChange = { setLabelText(ipAddress, it) },
            placeholder = "1.1.1.1"
        )
    }
    Spacer(Modifier.height(20.dp))
    HorizontalDivider(color = colors.divider())
    Spacer(Modifier.height(16.dp))
    // The domestic heading and picker use the literal green Color(0xFF4CAF50) instead of a theme
    // color, keeping the two groups visually distinct.
    Text("Domestic DNS (direct)", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF4CAF50), modifier = Modifier.padding(bottom = 8.dp))
    DnsTypePicker(current = getSecondaryDnsType(domesticDnsType), tint = Color(0xFF4CAF50)) {
        setSecondaryDnsType(domesticDnsType, it)
    }
    Spacer(Modifier.height(12.dp))
    // Same rule as the remote group, but keyed only on domesticDnsType, so the two groups can use
    // different types.
    if (getSecondaryDnsType(domesticDnsType) == DNSType.DOH) {
        EditorTextField(
            label = "URL (DoH)", value = getIpRangeText(domesticDohUrl),
            onValueChange = { setIpRangeText(domesticDohUrl, it) },
            placeholder = "https://dns.google/dns-query"
        )
    } else {
        EditorTextField(
            label = "IP address", value = getDomainListText(domesticIpAddress),
            onValueChange = { setDomainListText(domesticIpAddress, it) },
            placeholder = "8.8.8.8"
        )
    }
    Spacer(Modifier.height(16.dp))
    HorizontalDivider(color = colors.divider())
    Spacer(Modifier.height(12.dp))
    // FakeDNS sits outside both groups and is bound to the single fakeDns state.
    EditorSwitch("FakeDNS", "Speeds up connections (experimental)", checked = getRuleEnabled(fakeDns), onChecked = { setRuleEnabled(fakeDns, it) })
}
