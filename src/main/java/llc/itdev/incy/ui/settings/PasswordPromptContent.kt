/*
 * Draws a password form: a masked single-line text field above an optional error message, spaced 8
 * dp apart. The field keeps no state of its own, so the caller owns the password string and must
 * pass each edit from onPasswordChange back in as password, or typed characters will not appear.
 * One flag, showError, drives both the field's error colours and the message below it, so the two
 * always appear and disappear together.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun PasswordPromptContent(
    c: AppColors,
    t: AppStrings,
    password: String,
    onPasswordChange: (String) -> Unit,
    showError: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Autocorrect is off so the keyboard does not alter what is typed, and
        // PasswordVisualTransformation only masks the display, so onPasswordChange still receives
        // the plain text.
        OutlinedTextField(
            value = password, onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = c.textPrimary, fontSize = 13.sp),
            label = { PasswordHintText(t) },
            isError = showError,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(autoCorrectEnabled = false),
            singleLine = true, shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = c.surface,
                unfocusedContainerColor = c.surface,
                cursorColor = c.accent,
                focusedBorderColor = c.accent,
                unfocusedBorderColor = c.border,
                errorBorderColor = c.errorColor,
                focusedLabelColor = c.accent,
                unfocusedLabelColor = c.textSecondary,
                errorLabelColor = c.errorColor,
            ),
        )
        if (showError) {
            Text(t.passwordError(), color = c.errorColor, fontSize = 12.sp)
        }
    }
}
