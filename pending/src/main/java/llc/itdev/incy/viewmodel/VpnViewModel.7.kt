package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionState

class VpnViewModel(
    private val configRepository: ConfigRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val configStore: ConfigStore,
    private val preferencesManager: PreferencesManager,
    private val scope: CoroutineScope,
    val connectionState: StateFlow<ConnectionState>
) {

    private val knownAddresses: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    private val mutex = Mutex()

    private val isCheckingConnection: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val connectionCheckResult: MutableStateFlow<ConnectionCheckResult?> = MutableStateFlow(null)

    private val isUpdating: MutableStateFlow<Boolean> = MutableStateFlow(false)

    data class ConnectionCheckResult(
        val success: Boolean,
        val latencyMs: Int?,
        val error: String?
    )

    /**
     * Returns only dotted-quad literals, in first-seen order without duplicates; null, blank and
     * hostname entries yield nothing.
     */
    private fun extractIpAddresses(vararg hosts: String?): List<String> {
        return hosts.mapNotNull { host ->
            val cleaned = host?.takeIf { it.isNotBlank() }?.trim()

            // Сначала проверяем, если это уже чистый IP-адрес
            // (явное совпадение по целой строке).
            val exactIpRegex = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
            if (cleaned != null && exactIpRegex.matches(cleaned)) return@mapNotNull cleaned

            // Отбрасываем схему (всё до "//"), если она есть, и путь после '/'.
            val hostAndPort = if (cleaned != null && cleaned.contains("//")) {
                cleaned.substringAfter("//")
            } else {
                cleaned
            }
            val hostAndPortClean = hostAndPort?.substringBefore("/")

            // Извлекаем хост, обрезая порт (по первому двоеточию)
            val hostOnly = hostAndPortClean?.substringBefore(":")
            // Cutting at the first colon turns a bracketed IPv6 host such as "[::1]:443" into "[",
            // so such hosts never match.
            val ipRegex = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
            // The pattern checks only one to three digits per part, not a 0–255 range.
            if (hostOnly != null && ipRegex.matches(hostOnly)) hostOnly else null
        }.distinct()
    }
}
