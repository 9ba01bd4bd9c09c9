package llc.itdev.incy.data.security.crypto

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DecryptorTest {
    private fun encrypt(text: String, key: String): String {
        val iv = ByteArray(12) { it.toByte() }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES"), GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    @Test
    fun decryptsWithTheKeyAndThrowsWithAnother() {
        val secret = encrypt("https://sub.example.org/list?token=abc", "k3y")
        assertEquals("https://sub.example.org/list?token=abc", Decryptor.decrypt(secret, "k3y"))
        assertThrows(Exception::class.java) { Decryptor.decrypt(secret, "other") }
    }
}
