package llc.itdev.incy.data.subscription

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats

/**
 * What the connection controller reports while it works: a state that may run ahead of the
 * core's (e.g. [ConnectionUiState.ConnectNow] while a connecting timer runs), a status text and the
 * session's traffic. It holds what the controller sets and nothing more.
 */
class ConnectionRepository {
    sealed class ConnectionUiState {
        data object Idle : ConnectionUiState()
        data object ConnectNow : ConnectionUiState()
        data object Connected : ConnectionUiState()
        data object Error : ConnectionUiState()

        fun toConnectionState(): ConnectionState = when (this) {
            Idle -> ConnectionState.Idle
            ConnectNow -> ConnectionState.Connecting
            Connected -> ConnectionState.Connected
            Error -> ConnectionState.Error
        }
    }

    private val _state = MutableStateFlow<ConnectionUiState>(ConnectionUiState.Idle)
    private val _stats = MutableStateFlow<ConnectionStats?>(null)
    private val _status = MutableStateFlow("")

    val connectionState: StateFlow<ConnectionUiState> = _state.asStateFlow()
    val activeProfile: StateFlow<ConnectionStats?> = _stats.asStateFlow()
    val statusMessage: StateFlow<String> = _status.asStateFlow()

    @Volatile
    var isConnectingTimerActive: Boolean = false
        private set

    fun setState(state: ConnectionUiState, message: String = _status.value) {
        _state.value = state
        _status.value = message
    }

    fun setConnectingTimerActive(active: Boolean) { isConnectingTimerActive = active }
    fun setStats(stats: ConnectionStats?) { _stats.value = stats }
}
