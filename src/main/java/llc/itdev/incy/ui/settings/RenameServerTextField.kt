/*
 * Text input for the rename dialog: the field shows the text state's value, writes every edit back
 * through updateText, and hands key events to SubmitOnEnterKeyHandler, which on Enter release
 * submits non-blank text with onSubmit. RenameConfirmButton reads the same state object, so both
 * submit paths act on the same typed value.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Single-line field for the new server name; Enter submits it.
 */
@Composable
internal fun RenameServerTextField(
    onSubmit: (String) -> Unit,
    theme: AppColors,
    text: MutableState<String>,
) {
    val currentValue = readTextValue(text)
    // Remembered per onSubmit so one handler instance survives recompositions; it returns true on
    // any Enter release, even when the text is blank, so that release is consumed either way.
    val keyHandler = remember(onSubmit) {
        SubmitOnEnterKeyHandler(onSubmit = onSubmit, textState = text)
    }
    OutlinedTextField(
        value = currentValue,
        onValueChange = { updateText(text, it) },
        modifier = Modifier
            .fillMaxWidth()
            .onKeyEvent(keyHandler),
        textStyle = TextStyle(
            color = theme.textColor(),
            fontSize = 14.sp,
        ),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = theme.surfaceVariantColor(),
            unfocusedContainerColor = theme.surfaceVariantColor(),
            cursorColor = theme.labelColor(),
            focusedBorderColor = theme.labelColor(),
            unfocusedBorderColor = theme.borderColor(),
        ),
    )
}

/**
 * Public wrapper over writeTextValue, used as the field's value-change callback.
 */
fun updateText(state: MutableState<String>, value: String) {
    writeTextValue(state, value)
}
