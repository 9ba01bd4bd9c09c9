/*
 * Renders an about block that lists the host JVM's operating system name, architecture and Java
 * version, the Kotlin standard library version and a caller-supplied label, with dividers between
 * the rows.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import kotlin.KotlinVersion

/**
 * Implements the composable lazy-item function type, so an instance can be passed directly as list
 * item content; the scope argument is never read.
 */
internal class AboutLazyItem(
    private val strings: AppStrings,
    private val label: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        InfoSection(
            strings.aboutTitle(),
        ) {
            // System.getProperty returns null for an unset key, so each system row shows Unknown
            // instead.
            KeyValueRow(strings.osNameLabel(), System.getProperty("os.name") ?: "Unknown")
            FieldDivider()
            KeyValueRow(strings.osArchLabel(), System.getProperty("os.arch") ?: "Unknown")
            FieldDivider()
            KeyValueRow(strings.javaVersionLabel(), System.getProperty("java.version") ?: "Unknown")
            FieldDivider()
            KeyValueRow(strings.kotlinVersionLabel(), KotlinVersion.CURRENT.toString())
            FieldDivider()
            InfoRow(strings.extraInfoLabel(), label)
        }
    }
}
