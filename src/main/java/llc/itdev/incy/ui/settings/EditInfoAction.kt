/*
 * Draws the edit icon and label inside a Row supplied by the caller. It has no state or click
 * handling of its own. It shares its sizes and spacing with the copy and delete contents.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import llc.itdev.incy.presentation.localization.AppStrings

/**
 * Content of the edit action button: edit icon and label.
 */
@Composable
fun RowScope.EditInfoAction(labels: AppStrings) {
    Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    // The label comes from the AppStrings passed in, so the caller decides which language is
    // shown.
    Text(labels.edit, fontSize = 12.sp)
}
