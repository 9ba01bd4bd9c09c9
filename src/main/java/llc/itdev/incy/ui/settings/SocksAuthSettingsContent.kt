/*
 * Renders a Jetpack Compose settings section for local SOCKS5 authentication and its related
 * options inside a caller's Column. The class receives read-only State holders and a
 * SettingsViewModel. The composable reads each State's value during composition, so changes to
 * those holders redraw the rows. Every user action goes through a private top-level function that
 * either forwards a new value to a ViewModel update method or copies text to the clipboard.
 * Credentials are shown read-only: the login in plain text, the password always masked.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.text.repeat
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Соединения: SOCKS5-auth, login/password, reset, UDP-block, HTTP-proxy auth.
 */
class SocksAuthSettingsContent(
    private val viewModel: SettingsViewModel,
    private val theme: AppColors,
    private val socksAuthEnabled: State<Boolean>,
    private val credentials: State<Pair<String, String>?>,
    private val clipboard: ClipboardManager,
    private val udpBlocked: State<Boolean>,
    private val httpAuthEnabled: State<Boolean>
) {


    /**
     * As a member extension on ColumnScope, it can only be called where both this object and a
     * ColumnScope are receivers, for example with(content) { invoke() } inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        renderIconToggleRow(
            label = "SOCKS5 авторизация",
            subtitle = "Защищает локальный прокси от приложений, которые сканируют порты для обнаружения VPN",
            checked = socksAuthEnabled.value,
            onToggle = { setSocksAuthEnabled(viewModel, it) }
        )
        // The credentials, reset action and the remaining toggles are shown only while SOCKS5 auth is on
        if (socksAuthEnabled.value) {
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = theme.divider().copy(alpha = 0.5f))
            // Credentials are read once so that the login, the password and the mask all come from
            // the same snapshot of the pair.
            val pair = credentials.value
            // A null pair shows an em dash placeholder instead of a login.
            val login = pair?.first ?: "—"
            val password = pair?.second
            // The mask has a fixed length so the password length stays hidden: "abc" and a
            // 40-character password both become 12 bullets, while null or "" becomes a dash.
            val passwordMasked = if (password.isNullOrEmpty()) "—" else "•".repeat(12)

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) lets the label take all spare width, which pushes the value and the
                // copy button to the right edge.
                androidx.compose.material3.Text("Логин", color = theme.secondaryText(), fontSize = 14.sp, modifier = Modifier.weight(1f))
                androidx.compose.material3.Text(login, color = theme.primaryText(), fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                Spacer(Modifier.width(8.dp))
                // The button is disabled while there are no credentials, so the dash placeholder
                // cannot be copied.
                IconButton(
                    onClick = { copyLogin(clipboard, login, credentials) },
                    modifier = Modifier.size(28.dp),
                    enabled = credentials.value != null
                ) { CopyIconTinted(theme)() }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                androidx.compose.material3.Text("Пароль", color = theme.secondaryText(), fontSize = 14.sp, modifier = Modifier.weight(1f))
                androidx.compose.material3.Text(passwordMasked, color = theme.primaryText(), fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                Spacer(Modifier.width(8.dp))
                IconButton(
                    onClick = { copyPassword(password, clipboard) },
                    modifier = Modifier.size(28.dp),
                    enabled = !password.isNullOrEmpty()
                ) { CopyIconPlain(theme)() }
            }

            Row(
                modifier = Modifier.fillMaxWidth().clickable { resetCredentials(viewModel) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon has no content description because the text beside it already labels
                // the row.
                androidx.compose.material3.Icon(imageVector = Icons.Default.Refresh, contentDescription = null, tint = theme.accent(), modifier = Modifier.size(16.dp))
                Spacer(androidx.compose.ui.Modifier.width(8.dp))
                androidx.compose.material3.Text("Сбросить логин/пароль", color = theme.primaryText(), fontSize = 14.sp)
            }

            HorizontalDivider(modifier = androidx.compose.ui.Modifier.padding(vertical = 4.dp), color = theme.divider().copy(alpha = 0.5f))

            renderIconToggleRow(
                label = "Блокировать UDP",
                subtitle = "Сломает DNS-over-UDP, QUIC, голосовые звонки, игры. Включайте только если знаете зачем",
                checked = udpBlocked.value,
                onToggle = { setUdpBlocked(viewModel, it) }
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = theme.divider().copy(alpha = 0.5f))

            renderIconToggleRow(
                label = "HTTP-прокси авторизация",
                subtitle = "Защитить HTTP-прокси из подписки теми же логином/паролем",
                checked = httpAuthEnabled.value,
                onToggle = { setHttpAuthEnabled(viewModel, it) }
            )
        }
    }
}

/**
 * The rows below appear or disappear only when socksAuthEnabled changes, not directly from this
 * call.
 */
private fun setSocksAuthEnabled(viewModel: SettingsViewModel, enabled: Boolean) {
    viewModel.updateSocksAuth(enabled)
}

/**
 * login is the string captured when the row was composed, while credentials is read again at click
 * time. The guard stops the dash placeholder from being copied if the pair has become null since
 * then.
 */
private fun copyLogin(clipboard: ClipboardManager, login: String, credentials: State<Pair<String, String>?>) {
    if (credentials.value != null) {
        clipboard.setText(AnnotatedString(login))
    }
}

/**
 * Copies the real password, not the masked text, and does nothing for null or empty input.
 */
private fun copyPassword(password: String?, clipboard: ClipboardManager) {
    if (!password.isNullOrEmpty()) {
        clipboard.setText(AnnotatedString(password))
    }
}

/**
 * This only asks the ViewModel to reset. The rows show new values only once the credentials State
 * changes.
 */
private fun resetCredentials(viewModel: SettingsViewModel) {
    viewModel.resetSocksCredentials()
}

/**
 * true means UDP traffic is blocked, and the value is passed through unchanged.
 */
private fun setUdpBlocked(viewModel: SettingsViewModel, enabled: Boolean) {
    viewModel.updateUdpBlock(enabled)
}

/**
 * This toggle can only be reached while SOCKS5 auth is on, since its row is rendered inside that
 * condition.
 */
private fun setHttpAuthEnabled(viewModel: SettingsViewModel, enabled: Boolean) {
    viewModel.updateHttpProxyAuth(enabled)
}
