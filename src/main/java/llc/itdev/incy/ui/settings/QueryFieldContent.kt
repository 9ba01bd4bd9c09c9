/*
 * Builds the single-line search field for a lazy list item and links it both ways to a shared
 * query state. The field shows the value read from queryState and passes every edit back through
 * setSearchQuery. The same state goes to ClearButtonContent as the trailing icon, so the field and
 * its clear button act on one query.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class QueryFieldContent(
    private val palette: AppColors,
    private val queryState: MutableState<String>,
    private val strings: AppStrings
) : @Composable (LazyItemScope) -> Unit {

    private fun updateQuery(state: MutableState<String>, value: String) {
        state.setSearchQuery(value)
    }

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The field is controlled: it shows only what the state holds. Typed text appears after
        // the state is updated and recomposition reads it back.
        val queryValue = queryState.getSearchQueryValue()
        val fieldModifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
        val textStyle = TextStyle(color = palette.textColor(), fontSize = 13.sp)
        val fieldShape = RoundedCornerShape(12.dp)
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = palette.accentColor(),
            unfocusedBorderColor = palette.hintColor(),
            cursorColor = palette.accentColor()
        )
        OutlinedTextField(
            value = queryValue,
            onValueChange = { inputValue -> updateQuery(queryState, inputValue) },
            modifier = fieldModifier,
            textStyle = textStyle,
            placeholder = { SubtitleTextContent(strings, palette)() },
            leadingIcon = { SearchIconContent(palette)() },
            trailingIcon = { ClearButtonContent(queryState, palette)() },
            singleLine = true,
            shape = fieldShape,
            colors = fieldColors
        )
    }
}
