/*
 * Lays out the details of one VLESS server config as a vertical list of labeled hints, followed by
 * a divider and action buttons. Protocol, address, network and security always appear. SNI,
 * fingerprint and flow appear only when they are non-null and non-empty, and latency only when it
 * is non-null. Copy and delete share one row at equal widths, while the edit button spans the full
 * width below it and exists only when an onEdit callback is passed. Every action is a callback
 * from the caller, so this class keeps no state of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.Strings
import llc.itdev.incy.presentation.theme.AppColors

class ServerInfoContent(
    private val config: VLESSConfig,
    private val colors: AppColors,
    private val onEdit: (() -> Unit)?,
    private val onCopy: () -> Unit,
    private val onDelete: () -> Unit,
    private val strings: Strings
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The hint labels are fixed English strings, while the button texts come from Strings.
            TextFieldHint("Protocol", config.protocol)
            TextFieldHint("Address", "${config.address}:${config.port}")
            TextFieldHint("Network", config.network)
            TextFieldHint("Security", config.security)
            // Optional fields are only listed when they carry a value
            config.sni?.takeIf { it.isNotEmpty() }?.let {
                TextFieldHint("SNI", it)
            }
            config.fingerprint?.takeIf { it.isNotEmpty() }?.let {
                TextFieldHint("Fingerprint", it)
            }
            config.flow?.takeIf { it.isNotEmpty() }?.let {
                TextFieldHint("Flow", it)
            }
            // Latency has no emptiness check, and a value of 120 shows as "120 ms".
            config.latency?.let {
                TextFieldHint("Latency", "$it ms")
            }

            // The column adds 8 dp between every child, so each 4 dp spacer gives 20 dp between
            // the last hint and the divider, and again between the divider and the button row.
            Spacer(Modifier.height(4.dp))
            HorizontalDivider(color = colors.divider())
            Spacer(Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons have weight 1f, so they split the row width evenly after the 8 dp
                // gap between them.
                OutlinedButton(
                    onClick = onCopy,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = colors.primary()
                    ),
                    content = {
                        CopyInfoAction(labels = strings)
                    }
                )
                OutlinedButton(
                    onClick = onDelete,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = colors.primary()
                    ),
                    content = {
                        DeleteInfoAction(labels = strings)
                    }
                )
            }
            // Without an onEdit callback the edit button is left out entirely rather than shown
            // disabled. When it is present, it fills the full width and uses the error color
            // instead of primary.
            onEdit?.let { edit ->
                OutlinedButton(
                    onClick = edit,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = colors.error()
                    ),
                    content = {
                        EditInfoAction(labels = strings)
                    }
                )
            }
        }
    }
}
