package llc.itdev.incy

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

/** The root screen of the window. */
@Composable
fun App() {
    Column { Text("INCY") }
}

fun main() = application {
    val state = rememberWindowState(size = DpSize(420.dp, 760.dp))
    Window(onCloseRequest = ::exitApplication, state = state, title = "INCY", undecorated = true) {
        App()
    }
}
