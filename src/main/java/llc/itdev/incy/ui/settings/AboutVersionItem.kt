/*
 * Lists three version rows in a section. Two are read from IncyCore on every composition of this
 * item, and the app version is a fixed string.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import llc.itdev.incy.core.IncyCore
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
fun LazyItemScope.AboutVersionItem(strings: AppStrings) {
    AboutSection(title = strings.aboutVersionTitle()) {
        val xrayLabel = strings.xrayCoreLabel()
        // If the core call throws, the row shows a dash instead of breaking the screen; the core
        // version below uses the same fallback.
        val xrayVer = try { IncyCore.getXrayVersion() } catch (_: Exception) { "—" }
        AboutKeyValueField(xrayLabel, xrayVer)
        FieldDivider()
        val coreLabel = strings.coreVersionLabel()
        val coreVer = try { IncyCore.getVersion() } catch (_: Exception) { "—" }
        AboutKeyValueField(coreLabel, coreVer)
        FieldDivider()
        AboutKeyValueField(strings.appVersionLabel(), "3.3.9")
    }
}
