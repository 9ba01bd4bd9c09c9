/*
 * Composes the About screen as a lazy column of six item builders, each handed the localized
 * strings and, where needed, the theme colors. The data directory path is read once per
 * composition instance and passed to the item that shows it.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors

/** The About page: versions, system info, legal links, the recommended VPN and the tagline. */
@Composable
fun AboutPage(onBack: () -> Unit) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val dataDir = remember { AppPlatform.dataDir.path }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // AboutHeaderRow and AboutLazyItem return content that takes the item's LazyItemScope,
        // hence the call with this.
        item { AboutHeaderRow(onBack, strings, colors)(this) }
        item { AboutVersionItem(strings) }
        item { AboutLazyItem(strings, dataDir)(this) }
        item { AboutLegalItem(strings) }
        item { AboutRecommendedVpnItem(strings) }
        item { AboutTaglineItem(strings, colors) }
    }
}
