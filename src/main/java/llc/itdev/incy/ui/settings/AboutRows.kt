/*
 * Provides the row building blocks of the About page: a captioned card, clickable link and contact
 * rows, a plain key-value row and a divider. Each reads LocalAppColors during composition, so they
 * follow the current theme. InfoSection, KeyValueRow and InfoRow forward unchanged to the About
 * composables, so either name gives the same layout.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.LocalAppColors

/** A titled card of the About page. */
@Composable
fun AboutSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        CardCaption(title)
        // The content runs in the inner column's scope, so its rows stack vertically inside the
        // card's 16 dp side inset.
        Column(Modifier.settingsCard(LocalAppColors.current).padding(horizontal = 16.dp, vertical = 4.dp), content = content)
    }
}

/** A link of the About page; a click opens it. */
@Composable
fun AboutActionField(label: String, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    // clickable comes before padding, so the whole padded row, including 12 dp above and below, is
    // the touch target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted label takes all spare width, pushing the icon to the right edge.
        Text(label, color = colors.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // No content description, since the label beside the icon already names the link.
        Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(16.dp), tint = colors.accent)
    }
}

/** A contact: its kind on the left, the address on the right; a click opens it. */
@Composable
fun AboutContactField(label: String, value: String, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = colors.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // The value keeps its natural width, and the label shrinks or wraps around it.
        Text(value, color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/** A name and its value, e.g. a component and its version. */
@Composable
fun AboutKeyValueField(label: String, value: String) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // Values are set in monospace in the primary color, apart from the secondary-colored
        // label.
        Text(value, color = colors.textPrimary, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
    }
}

/** The thin line between the rows of a card. */
@Composable
fun FieldDivider() = HorizontalDivider(color = LocalAppColors.current.border.copy(alpha = 0.5f))

/**
 * InfoSection, KeyValueRow and InfoRow are plain aliases with no behavior of their own.
 */
@Composable
fun InfoSection(title: String, content: @Composable ColumnScope.() -> Unit) = AboutSection(title, content)

@Composable
fun KeyValueRow(label: String, value: String) = AboutKeyValueField(label, value)

@Composable
fun InfoRow(label: String, value: String) = AboutKeyValueField(label, value)
