/*
 * Shows a modal dialog with a QR code for a text value. From it the user can copy the text, save a
 * larger QR image as a PNG file, or close the dialog from the footer. The preview bitmap is built
 * once per content value at size 512 and reused across recompositions. Saving builds a separate
 * image at size 1024, and only after a file has been chosen. Both actions report their result
 * through ToastManager: copy then closes the dialog, while save leaves it open. A private button
 * composable gives the two actions a shared accent style.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.IncyTokensLocal
import llc.itdev.incy.presentation.theme.LocalAppColors

@Composable
fun ShareQrDialog(
    title: String,
    content: String,
    onDismiss: () -> Unit
) {
    val colors = LocalAppColors.current
    val dims = IncyTokensLocal.current
    val strings = LocalAppStrings.current

    // Keyed on content, so the code is regenerated only when the text changes. A null image and an
    // exception during conversion both give null, which shows the error text below instead of
    // failing composition.
    val qrBitmap = remember(content) {
        val image = ShareHelper.generateQrCode(content, size = 512)
        if (image != null) {
            try {
                image.toComposeImageBitmap()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    // Dismiss requests from the dialog window are passed to onDismiss, so the caller decides
    // whether the dialog stays visible.
    Dialog(onDismissRequest = onDismiss) {
        // Width is clamped between 320 and 420 dp. The clip comes before the background so the
        // fill gets rounded corners, and the border uses the same shape so the outline matches
        // them.
        Column(
            modifier = Modifier
                .widthIn(min = 320.dp, max = 420.dp)
                .clip(RoundedCornerShape(dims.radius.large))
                .background(colors.surface)
                .border(
                    1.dp,
                    colors.border,
                    RoundedCornerShape(dims.radius.large)
                )
                .padding(dims.spacing.large),
            verticalArrangement = Arrangement.spacedBy(dims.spacing.medium),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = strings.subtitle,
                modifier = Modifier.fillMaxWidth(),
                color = colors.textSecondary,
                fontSize = 12.sp
            )

            // The background is fixed to Color.White rather than taken from colors, so the area
            // behind the QR code does not change with the theme. The 264 dp image sits inside this
            // 280 dp box.
            Box(
                modifier = Modifier
                    .size(280.dp)
                    .clip(RoundedCornerShape(dims.radius.medium))
                    .background(Color.White)
                    .border(
                        1.dp,
                        colors.border,
                        RoundedCornerShape(dims.radius.medium)
                    )
                    .padding(dims.spacing.small),
                contentAlignment = Alignment.Center
            ) {
                if (qrBitmap != null) {
                    // A null contentDescription marks the image as decorative, so accessibility
                    // services skip it.
                    Image(
                        painter = BitmapPainter(qrBitmap),
                        contentDescription = null,
                        modifier = Modifier.size(264.dp)
                    )
                } else {
                    Text(
                        text = strings.qrErrorMessage,
                        color = colors.textError,
                        fontSize = 12.sp
                    )
                }
            }

            // The encoded text is shown under the code, cut to two lines with an ellipsis so long
            // values cannot stretch the dialog.
            Text(
                text = content,
                modifier = Modifier.fillMaxWidth(),
                color = colors.textTertiary,
                fontSize = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // Copies the content, shows the success toast, then closes. Because of this order, the
            // toast is requested before the dialog goes away.
            val onCopy = {
                ShareHelper.copyToClipboard(content)
                ToastManager.showSuccess(strings.copiedMessage)
                onDismiss()
            }
            // Opens the file picker first; a cancelled pick returns null and nothing else happens,
            // with no toast. A blank title falls back to "incy-qr" as the suggested file name.
            val onSave = {
                val file = ShareHelper.pickPngFile(
                    baseName = title.ifBlank { "incy-qr" },
                    title = strings.saveDialogTitle
                )
                if (file != null) {
                    // A new 1024 image is made instead of reusing the 512 preview, so the saved
                    // file has twice the pixel size. This still runs even if the preview failed.
                    val image = ShareHelper.generateQrCode(
                        text = content,
                        size = 1024
                    )
                    // The && short-circuits, so savePng runs only when an image exists. A null
                    // image and a false return both lead to the error toast.
                    if (image != null && ShareHelper.savePng(
                        image = image,
                        file = file
                    )
                    ) {
                        // savedMessageFormat is filled with String.format, using the file's
                        // absolute path as its only argument.
                        ToastManager.showSuccess(
                            strings.savedMessageFormat.format(
                                file.absolutePath
                            )
                        )
                    } else {
                        ToastManager.showError(
                            strings.qrErrorMessage
                        )
                    }
                }
            }

            // Both buttons use weight(1f), so they share the row width equally once the spacing is
            // taken out.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dims.spacing.small),
                verticalAlignment = Alignment.Top
            ) {
                ShareDialogActionButton(
                    icon = Icons.Default.ContentCopy,
                    label = strings.copyLabel,
                    modifier = Modifier.weight(1f),
                    onClick = onCopy
                )
                ShareDialogActionButton(
                    icon = Icons.Default.Save,
                    label = strings.saveLabel,
                    modifier = Modifier.weight(1f),
                    onClick = onSave
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // The footer works as a close button: the whole full-width box is clickable and shows
            // a hand cursor on hover.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(dims.radius.small))
                    .background(colors.buttonBackground.copy(alpha = 0.6f))
                    .pointerHoverIcon(PointerIcon.Hand)
                    .clickable(onClick = onDismiss)
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = strings.footerHint,
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Draws an icon and a one-line label in the accent color, on a fill at 0.12 alpha with a border at
 * 0.22 alpha. The caller's modifier, such as a weight, is applied before the clip, background and
 * click handling, so those cover the size the caller gives. Both the padding and the click area
 * sit inside the rounded shape.
 */
@Composable
private fun ShareDialogActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalAppColors.current
    val dims = IncyTokensLocal.current
    val shape = RoundedCornerShape(dims.radius.small)
    Row(
        modifier = modifier
            .clip(shape)
            .background(colors.accent.copy(alpha = 0.12f))
            .border(1.dp, colors.accent.copy(alpha = 0.22f), shape)
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(onClick = onClick)
            .padding(horizontal = dims.spacing.medium, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colors.accent
        )
        Text(
            text = label,
            color = colors.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }
}
