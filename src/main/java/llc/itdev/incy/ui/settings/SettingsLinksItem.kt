/*
 * Builds the information section of the settings list. It is one SettingsSection with an info icon
 * that holds three navigation rows: URL schemes, backup and about. Each row takes its title and
 * description from AppStrings and its accent colour from AppColors. A tap only forwards the
 * matching SettingsLink constant to the onItemSelected callback supplied at construction.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Performs no navigation itself. Each row only reports a SettingsLink value to onItemSelected,
 * and the caller decides what to show.
 */
class SettingsLinksItem(
    private val strings: AppStrings,
    private val onItemSelected: (SettingsLink) -> Unit,
    private val colors: AppColors
) {
    /**
     * Every row's click lambda captures the constructor's onItemSelected, so each instance sends
     * its clicks to one fixed handler for its whole lifetime.
     */
    @Composable
    fun LazyItemScope.Content() {
                // The section icon is written with its fully qualified name, but it refers to the
                // same Icons.Default.Info that the about row uses through the import.
                SettingsSection(
                    title = strings.infoSectionTitle(),
                    icon = androidx.compose.material.icons.Icons.Default.Info
                ) {
                    // Each row passes a distinct SettingsLink constant. Reusing one would send
                    // two rows to the same destination.
                    SettingsNavigationItem(
                        title = strings.urlSchemesTitle(),
                        description = strings.urlSchemesDescription(),
                        onClick = {
                            onItemSelected(SettingsLink.URL_SCHEMES)
                        },
                        icon = Icons.Default.Link,
                        color = colors.secondary()
                    )

                    // The backup row uses the primary colour, while the URL-schemes row above uses
                    // the secondary colour.
                    SettingsNavigationItem(
                        title = strings.backupTitle(),
                        description = strings.backupDescription(),
                        onClick = {
                            onItemSelected(SettingsLink.BACKUP)
                        },
                        icon = Icons.Default.Backup,
                        color = colors.primary()
                    )

                    // The about row is tinted with the secondary text colour rather than an accent
                    // colour, which sets it apart from the two rows above it.
                    SettingsNavigationItem(
                        title = strings.aboutTitle(),
                        description = strings.aboutDescription(),
                        onClick = {
                            onItemSelected(SettingsLink.ABOUT)
                        },
                        icon = Icons.Default.Info,
                        color = colors.textSecondary()
                    )
                }

            }
}
