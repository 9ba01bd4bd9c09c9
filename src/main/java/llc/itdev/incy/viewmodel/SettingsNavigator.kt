/*
 * Switches between the app's own theme and a subscription provider's theme by writing preferences
 * through the settings view model. A stored provider value is PROVIDER followed by the
 * subscription id.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.presentation.theme.AppThemeMode

/** The appearance cards' choices: the app theme, or the theme a subscription's provider ships. */
class SettingsNavigator(private val viewModel: SettingsViewModel) {
    /** Id of the subscription whose provider theme was picked; empty while the app theme is used. */
    val providerId: Flow<String> get() = viewModel.preferences.currentProvider.map { it.removePrefix(PROVIDER) }

    /** [name] is an [AppThemeMode] name. */
    fun selectTheme(name: String) {
        // The provider is cleared first, then the mode is written: DARK stores DARK and any other
        // valid name stores LIGHT.
        viewModel.preferences.reset("currentProvider")
        viewModel.setDarkThemeEnabled(AppThemeMode.valueOf(name) == AppThemeMode.DARK)
    }

    fun selectProvider(id: String) {
        // Blocks until the value is written, so it can be read back at once, e.g. "provider:p1"
        // for id p1.
        runBlocking { viewModel.preferences.setCurrentProvider(PROVIDER + id) }
    }

    companion object {
        /** Stored before the subscription id, as SubscriptionSync stores a provider it turns on. */
        const val PROVIDER = "provider:"
    }
}
