/*
 * Decrypts encrypted subscription text with AES-GCM and a 128-bit tag. The key is the SHA-256
 * digest of the key text, so any key text gives a 32-byte AES key.
 */
package llc.itdev.incy.data.security.crypto

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypted subscription text: base64 of a 12-byte IV and AES-GCM ciphertext, keyed by SHA-256 of the key text. */
object Decryptor {
    private const val IV_SIZE = 12

    /** Throws when [text] is not base64, too short, or does not authenticate under [key]. */
    fun decrypt(text: String, key: String): String {
        val data = Base64.getDecoder().decode(text.trim())
        // At least one byte is required after the IV. Anything shorter than the 16-byte tag still
        // fails later, in doFinal.
        require(data.size > IV_SIZE) { "Encrypted text is too short" }
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secret, GCMParameterSpec(128, data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }
}
