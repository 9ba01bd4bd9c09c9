/*
 * Builds the language and app-icon settings pages on a shared column with a back button and a
 * title. Each page collects its preference flow from SettingsViewModel as Compose state. It hands
 * that state, with the view model, to item builders that render the choices. The icon page shows
 * the fixed AppIconItem set in an adaptive grid.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/** An app icon offered on the app-icon page: a classpath image under `icons/`. */
class AppIconItem(private val id: String, private val description: String?) {
    fun id(): String = id
    /**
     * The path is relative to the classpath; for example id "green" gives icons/green.png.
     */
    fun resourcePath(): String = "icons/$id.png"
    fun contentDescription(): String? = description

    companion object {
        /**
         * The grid reads this list by index, so its order is the order of the thumbnails.
         */
        val all = listOf(AppIconItem("default", "Default"), AppIconItem("green", "Green"), AppIconItem("orange", "Orange"))
    }
}

/** Back arrow and title above a page's content. */
@Composable
private fun SettingsPageColumn(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    val colors = LocalAppColors.current
    // background comes before padding, so the page color also fills the 16 dp inset.
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.size(32.dp)) { BackIconContent(colors)() }
            Text(title, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/** SettingsSection.LANGUAGE: the language list. */
@Composable
fun LanguagePage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    // The State object, not its value, is passed on, so builders read the current language and
    // recompose when it changes.
    val selected = viewModel.preferences.language.flow.collectAsState()
    SettingsPageColumn(strings.languageTitle(), onBack) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { LanguageDescription(strings, colors)(this) }
            item { LanguageListItem(colors, viewModel, selected)(this) }
        }
    }
}

/** SettingsSection.APP_ICON: the icon thumbnails. */
@Composable
fun AppIconPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val selected = viewModel.preferences.appIcon.flow.collectAsState()
    SettingsPageColumn(LocalAppStrings.current.appIconTitle(), onBack) {
        // The builder is created once per composition and then called for each cell with that
        // cell's index into AppIconItem.all.
        val grid = ThumbnailGridItem(AppIconItem.all, viewModel, selected, colors)
        // Adaptive fits as many columns of at least 80 dp as the width allows; for example 330 dp
        // of width gives 4 columns of 82.5 dp.
        LazyVerticalGrid(GridCells.Adaptive(80.dp), contentPadding = PaddingValues(4.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(AppIconItem.all.size) { grid(this, it) }
        }
    }
}
