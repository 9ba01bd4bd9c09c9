/*
 * Builds the entries of one server's dropdown menu inside a column. The edit and duplicate items
 * are always shown; each other item appears only when its nullable callback is given. QR, ping and
 * export additionally require isManual, and details requires both isManual and showDetails. Delete
 * comes last, behind a divider. The caller owns menuExpanded and opens the menu; this code only
 * writes false to it, and per-server callbacks receive config.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.VLESSConfig

/**
 * Passing null for a callback hides its item entirely. onEdit and onDuplicate are non-null, so
 * their two items are present in every case.
 */
@Composable
internal fun ColumnScope.ServerRowMenuContent(
    colors: AppColors,
    strings: AppStrings,
    config: VLESSConfig,
    isManual: Boolean,
    isFavorite: Boolean,
    showDetails: Boolean,
    menuExpanded: MutableState<Boolean>,
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: (() -> Unit)?,
    onCopyLink: ((VLESSConfig) -> Unit)?,
    onShowQr: ((VLESSConfig) -> Unit)?,
    onPing: ((VLESSConfig) -> Unit)?,
    onExport: ((VLESSConfig) -> Unit)?,
    onDetails: ((VLESSConfig) -> Unit)?,
) {
    // Every item closes the menu before running its action
    DropdownMenuItem(
        text = { ServerStatusText(isFavorite, strings)() },
        onClick = remember(onEdit) {
            {
                menuExpanded.value = false
                onEdit()
            }
        },
        leadingIcon = { FavoriteIcon(isFavorite)() },
    )
    DropdownMenuItem(
        text = { Text(strings.duplicateLabel()) },
        onClick = remember(onDuplicate) {
            {
                menuExpanded.value = false
                onDuplicate()
            }
        },
        leadingIcon = ServersScreenLambdas.duplicateIcon,
    )
    if (onCopyLink != null) {
        DropdownMenuItem(
            text = { Text(strings.copyLabel()) },
            onClick = remember(onCopyLink, config) {
                {
                    menuExpanded.value = false
                    onCopyLink(config)
                }
            },
            leadingIcon = ServersScreenLambdas.copyIcon,
        )
    }
    // Опции для ручных серверов
    if (isManual) {
        // These checks sit inside the isManual branch. For non-manual servers, QR, ping and export
        // stay hidden even when their callbacks are supplied.
        if (onShowQr != null) {
            DropdownMenuItem(
                text = { Text(strings.qrTitle()) },
                onClick = remember(onShowQr, config) {
                    {
                        menuExpanded.value = false
                        onShowQr(config)
                    }
                },
                leadingIcon = ServersScreenLambdas.qrCodeIcon,
            )
        }
        if (onPing != null) {
            DropdownMenuItem(
                text = { ServerPingText(strings)() },
                onClick = remember(onPing, config) {
                    {
                        menuExpanded.value = false
                        onPing(config)
                    }
                },
                leadingIcon = ServersScreenLambdas.speedIcon,
            )
        }
        if (onExport != null) {
            DropdownMenuItem(
                text = { Text(strings.exportLabel) },
                onClick = remember(onExport, config) {
                    {
                        menuExpanded.value = false
                        onExport(config)
                    }
                },
                leadingIcon = ServersScreenLambdas.descriptionIcon,
            )
        }
    }
    // Показать детали сервера
    if (showDetails && isManual && onDetails != null) {
        // This divider appears only together with the details item. When onDelete is also set, a
        // second divider follows before the delete item.
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text(strings.profileDetail()) },
            onClick = remember(onDetails, config) {
                {
                    menuExpanded.value = false
                    onDetails(config)
                }
            },
            leadingIcon = ServersScreenLambdas.infoIcon,
        )
    }
    if (onDelete != null) {
        // Delete is always rendered last, after its own divider. Its text and icon share
        // colors.errorColor(), so it is tinted apart from every other item.
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text(strings.delete, color = colors.errorColor()) },
            onClick = remember(onDelete) {
                {
                    menuExpanded.value = false
                    onDelete()
                }
            },
            leadingIcon = {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.errorColor(),
                )
            },
        )
    }
}
