/*
 * Lists every link scheme the program handles and shows them on a page of key-value rows. The list
 * is built in a fixed order: one entry per ProxyProtocol.all() with its share-link description,
 * then the short forms described by the full scheme they stand for, then the backup scheme, with
 * descriptions formatted from AppStrings.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors

/** Short forms that [ProxyProtocol.fromScheme] also accepts. */
private val shortSchemes = listOf("hy2", "wg")

/** Every link scheme the program opens: the share links ConfigParser.parseLink reads, then backup links. */
internal fun urlSchemes(strings: AppStrings): List<SchemeItem> =
    ProxyProtocol.all().map { SchemeItem(it.scheme, String.format(strings.serverShareLinkFormat, it.label)) } +
        shortSchemes.map { SchemeItem(it, String.format(strings.shortSchemeFormat, ProxyProtocol.fromScheme(it)!!.scheme)) } +
        SchemeItem("incy", strings.backupLinkDescription)

/** The URL-schemes page: one row per scheme, its prefix and what it opens. */
@Composable
fun UrlSchemesPage(onBack: () -> Unit) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The 32dp button hosts the shared About back icon; tapping it only calls onBack.
                IconButton(onClick = onBack, modifier = Modifier.size(32.dp)) { AboutBackIcon(colors)() }
                Text(strings.urlSchemesTitle(), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = colors.titleText())
            }
        }
        item {
            AboutSection(strings.urlSchemesDescription()) {
                // The list is built again whenever this section composes; each short form must
                // resolve through ProxyProtocol.fromScheme, or the non-null assertion throws here.
                urlSchemes(strings).forEachIndexed { i, item ->
                    if (i > 0) FieldDivider()
                    AboutKeyValueField(item.description, "${item.scheme}://")
                }
            }
        }
    }
}
