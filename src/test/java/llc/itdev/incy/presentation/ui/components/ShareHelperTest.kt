package llc.itdev.incy.presentation.ui.components

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShareHelperTest {
    @Test
    fun qrCodeDecodesBackToTheText() {
        val text = "vless://11111111-2222-3333-4444-555555555555@203.0.113.1:443?security=none#Сервер%201"
        val image = ShareHelper.generateQrCode(text, 240)!!
        val (w, h) = image.width to image.height
        val pixels = image.getRGB(0, 0, w, h, null, 0, w)
        assertEquals(text, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels)))).text)
        assertNull(ShareHelper.generateQrCode(text, 0))
    }
}
