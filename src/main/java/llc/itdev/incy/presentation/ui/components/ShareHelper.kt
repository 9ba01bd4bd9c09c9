/*
 * Turns subscription content into shareable forms. It picks plain or decrypted text, copies text
 * to the system clipboard, renders text as a QR image, asks the user for a PNG target and writes
 * the image there. Failures come back as the input text, null or false instead of exceptions.
 */
package llc.itdev.incy.presentation.ui.components

import java.awt.FileDialog
import java.awt.Frame
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

import llc.itdev.incy.data.security.crypto.Decryptor
import llc.itdev.incy.domain.model.Subscription

object ShareHelper {
    // Falls back to the input text when decryption fails
    @JvmStatic
    private fun decryptOrFallback(text: String, key: String): String = try { Decryptor.decrypt(text, key) } catch (_: Exception) { text }
    /**
     * Encrypted subscriptions yield the decrypted text, or the raw encryptedText if decryption
     * throws; the rest return plainText.
     */
    fun getSubscriptionText(subscription: Subscription): String = if (subscription.isEncrypted) decryptOrFallback(subscription.encryptedText, subscription.encryptionKey) else subscription.plainText
    @JvmStatic
    fun copyToClipboard(text: String) { try { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null) } catch (_: Exception) { } }
    @JvmStatic
    fun generateQrCode(text: String, size: Int): BufferedImage? = try {
        // Medium error correction, a one-module quiet zone, and UTF-8 so that non-ASCII text
        // encodes.
        val hints = mapOf(com.google.zxing.EncodeHintType.ERROR_CORRECTION to com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M, com.google.zxing.EncodeHintType.MARGIN to 1, com.google.zxing.EncodeHintType.CHARACTER_SET to "UTF-8")
        val writer = com.google.zxing.qrcode.QRCodeWriter()
        val matrix = writer.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints)
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        // One matrix cell per pixel: black where matrix.get(x, y) is true, white elsewhere.
        for (y in 0 until size) for (x in 0 until size) {
            image.setRGB(x, y, if (matrix.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
        image
    } catch (_: Exception) { null }

    @JvmStatic
    fun pickPngFile(baseName: String, title: String): File? = try {
        val dialog = FileDialog(null as Frame?, title, FileDialog.SAVE)
        // Any character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, and the result is capped at 120 characters before the extension: "my sub:1"
        // becomes "my_sub_1.png".
        val safeName = Regex("[^A-Za-z0-9._-]").replace(baseName, "_").take(120)
        dialog.setFile(if (safeName.endsWith(".png", ignoreCase = true)) safeName else "$safeName.png")
        dialog.isVisible = true
        // Cancelling the dialog leaves directory or file null, so the method returns null.
        val dir = dialog.directory ?: return null
        val fileName = dialog.file ?: return null
        // A name typed without .png gets it appended: "report" becomes "report.png".
        File(dir, if (fileName.endsWith(".png", ignoreCase = true)) fileName else "$fileName.png")
    } catch (_: Exception) { null }

    @JvmStatic
    fun savePng(image: BufferedImage, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        // Returns false when no PNG writer is found, and I/O errors also map to false.
        ImageIO.write(image, "png", file)
    } catch (_: Exception) { false }
}
