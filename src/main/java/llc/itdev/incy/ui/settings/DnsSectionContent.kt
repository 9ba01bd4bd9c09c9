/*
 * Wraps the DNS fields in an EditorSection titled "DNS", forwarding the colors and all seven
 * MutableState holders by name to DnsSectionFieldsContent. The states stay owned by the caller, so
 * this composable keeps no state of its own and only groups the fields under one heading.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.DNSType
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun LazyItemScope.DnsSectionContent(
    colors: AppColors,
    dnsType: MutableState<DNSType>,
    dohUrl: MutableState<String>,
    ipAddress: MutableState<String>,
    domesticDnsType: MutableState<DNSType>,
    domesticDohUrl: MutableState<String>,
    domesticIpAddress: MutableState<String>,
    fakeDns: MutableState<Boolean>
) {
    EditorSection(title = "DNS") {
        DnsSectionFieldsContent(
            colors = colors,
            dnsType = dnsType,
            dohUrl = dohUrl,
            ipAddress = ipAddress,
            domesticDnsType = domesticDnsType,
            domesticDohUrl = domesticDohUrl,
            domesticIpAddress = domesticIpAddress,
            fakeDns = fakeDns
        )
    }
}
