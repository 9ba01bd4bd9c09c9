package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.presentation.theme.AppThemeMode

/** The appearance cards' choices: the app theme, or the theme a subscription's provider ships. */
class SettingsNavigator(private val viewModel: SettingsViewModel) {
    private val provider = MutableStateFlow("")

    /** Id of the subscription whose provider theme was picked; empty while the app theme is used. */
    val providerId: StateFlow<String> get() = provider

    /** [name] is an [AppThemeMode] name. */
    fun selectTheme(name: String) {
        provider.value = ""
        viewModel.setDarkThemeEnabled(AppThemeMode.valueOf(name) == AppThemeMode.DARK)
    }

    fun selectProvider(id: String) {
        provider.value = id
        runBlocking { viewModel.preferences.setCurrentProvider(id) }
    }
}
