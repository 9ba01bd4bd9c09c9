/*
 * Exports and restores the app's data. Export reads the current repository values and preferences
 * into one JSON object. If a password is given, it encrypts that object. The result is written to
 * a chosen file or gzipped into a base64url link. decode reverses this: it unwraps a link, checks
 * the format tag, decrypts when the object is marked encrypted, and rebuilds a BackupPayload.
 * restore writes that payload through the repositories. Incoming backup links wait in a channel
 * until something collects incomingLinks. Only the two suspend helpers move their blocking work to
 * Dispatchers.IO.
 */
package llc.itdev.incy.service

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import llc.itdev.incy.core.IncyCore
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.data.subscription.readServer
import llc.itdev.incy.data.subscription.readSubscription
import llc.itdev.incy.data.subscription.row
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backups of the subscriptions, servers, routing profiles, favourites and settings: a JSON text
 * (a file, or gzipped and base64url-encoded in an `incy://backup/` link). With a password the
 * payload is encrypted with AES-GCM under a PBKDF2 key and wrapped in a small JSON envelope.
 * Servers and subscriptions are kept as their database rows, so a restore gives back every column.
 */
class BackupService(
    private val configs: ConfigRepository,
    private val subscriptions: SubscriptionRepository,
    private val routing: RoutingRepository,
    private val preferences: PreferencesManager,
    private val chooseFile: () -> File? = ::askSaveFile,
) {
    /**
     * Unlimited capacity means links that arrive before anyone collects are buffered rather than
     * refused, and receiveAsFlow gives each link to a single collector.
     */
    private val links = Channel<String>(Channel.UNLIMITED)

    /** Backup links the app received (e.g. a program argument), each handed out once. */
    val incomingLinks: Flow<String> = links.receiveAsFlow()

    fun receiveLink(link: String) {
        // The result of trySend is ignored; with unlimited capacity it can fail only on a closed
        // channel, and this class never closes it.
        links.trySend(link)
    }

    /** Asks where to save and writes the backup there; false when cancelled or not written. */
    fun exportToFile(password: String): Boolean =
        chooseFile()?.let { exportTo(it, password.ifEmpty { null }).isSuccess } ?: false

    /**
     * exportToFile maps an empty password to null here, so an empty password means unencrypted.
     * The Result holds the same file on success, or the exception from encoding or writing.
     * exportToFile reduces that exception to false.
     */
    fun exportTo(file: File, password: String?): Result<File> = runCatching { file.writeText(encode(password)); file }

    fun createLink(password: String): String {
        // A non-empty password gives an encrypted link. The JSON text is gzipped, then
        // base64url-encoded without padding, so the link contains no '+', '/' or '=' characters.
        return LINK_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(gzip(encode(password).toByteArray()))
    }

    /** Reads a backup file's text or a backup link. */
    fun decode(text: String, password: String? = null): BackupResult {
        // Unparsable text, or a JSON object whose format field is not "incy-backup", is reported
        // as Invalid before any password handling.
        val envelope = try {
            JSONObject(unwrap(text.trim())).takeIf { it.optString("format") == FORMAT }
        } catch (_: Exception) {
            null
        } ?: return BackupResult.Invalid
        // Only an envelope flagged encrypted needs a password; a plain backup ignores one if it is
        // given.
        val json = if (envelope.optBoolean("encrypted")) {
            if (password.isNullOrEmpty()) return BackupResult.PasswordRequired
            try {
                decrypt(envelope, password)
            } catch (_: AEADBadTagException) {
                return BackupResult.WrongPassword
            } catch (_: Exception) {
                return BackupResult.Invalid
            }
        } else envelope
        // Any missing key, wrong type or unreadable row in fromJson makes the whole backup
        // Invalid.
        return runCatching { BackupResult.Success(fromJson(json)) }.getOrElse { BackupResult.Invalid }
    }

    /**
     * A file that cannot be read gives Failed without ever reaching decode.
     */
    fun restoreBackup(filePath: String, password: String?): BackupResult =
        runCatching { File(filePath).readText() }.fold({ decode(it, password) }, { BackupResult.Failed })

    /** Puts [payload] into the repositories and preferences; REPLACE first drops what is there. */
    fun restore(payload: BackupPayload, mode: BackupMode): Boolean = runCatching {
        // runBlocking holds the calling thread until every repository call finishes. Any exception
        // turns the result false, but steps that already ran are not undone.
        runBlocking {
            // Favourites are read before anything is deleted, so MERGE can combine the old ids
            // with the backup's.
            val favorites = preferences.favoriteIds.first()
            if (mode == BackupMode.REPLACE) {
                subscriptions.deleteSubscriptions(subscriptions.subscriptions.value.map { it.id })
                configs.deleteConfigs(configs.configs.value.map { it.id })
                // Profiles whose id also appears in the backup are not deleted here; they are
                // saved again just below, and only the rest are removed.
                routing.profiles.value.filter { p -> payload.routes.none { it.id == p.id } }.forEach { routing.deleteProfile(it.id) }
            }
            payload.subscriptions.forEach { subscriptions.save(it) }
            configs.addConfigs(payload.servers)
            payload.routes.forEach { routing.saveProfile(it) }
            // The second argument is true only for REPLACE.
            preferences.restore(payload.settings, mode == BackupMode.REPLACE)
            // For example, with existing favourites {a, b} and backup favourites {b, c}, MERGE
            // saves {a, b, c} and REPLACE saves {b, c}.
            preferences.saveFavoriteIds(if (mode == BackupMode.REPLACE) payload.favorites else favorites + payload.favorites)
        }
    }.isSuccess

    /** Reads [text] (a backup file's text or link, no password) and restores it, REPLACE when [overwrite]. */
    suspend fun applyBackupText(text: String, overwrite: Boolean): Pair<Boolean, String?> = withContext(Dispatchers.IO) {
        // No password is passed, so an encrypted backup gives PasswordRequired and the result is
        // false. The second value is null on every path.
        when (val result = decode(text)) {
            is BackupResult.Success -> restore(result.payload, if (overwrite) BackupMode.REPLACE else BackupMode.MERGE) to null
            else -> false to null
        }
    }

    /** A backup link, encrypted with [password] when one is given; null and the failure when it cannot be made. */
    suspend fun createBackupText(password: String?): Pair<String?, Throwable?> = withContext(Dispatchers.IO) {
        // A null or empty password gives an unencrypted link. On failure the exception is returned
        // instead of being thrown.
        runCatching { createLink(password.orEmpty()) }.fold({ it to null }, { null to it })
    }

    private fun encode(password: String?): String {
        // Subscriptions and servers are stored as their row() values minus the last column.
        // fromJson reads them back by index through JsonRow, so the column order here and in the
        // row readers must agree. Favourites are taken as the current first value of the
        // preferences flow, with runBlocking waiting for it.
        val json = JSONObject().put("format", FORMAT).put("version", 1)
            .put("createdAt", Instant.now().toString())
            .put("origin", JSONObject().put("name", "incy ${IncyCore.getVersion()}")
                .put("details", "${System.getProperty("os.name")} ${System.getProperty("os.version")}"))
            .put("subscriptions", JSONArray(subscriptions.subscriptions.value.map { JSONArray(it.row().dropLast(1)) }))
            .put("servers", JSONArray(configs.configs.value.map { JSONArray(it.row().dropLast(1)) }))
            .put("routes", JSONArray(routing.profiles.value.map { RoutingRepository.toJson(it) }))
            .put("favorites", JSONArray(runBlocking { preferences.favoriteIds.first() }))
            .put("settings", JSONObject(preferences.snapshot()))
        // When encrypting, this whole object becomes the encrypted data inside a new envelope, and
        // both carry the same format tag and version.
        return if (password.isNullOrEmpty()) json.toString() else encrypt(json.toString(), password).toString()
    }

    private fun fromJson(o: JSONObject): BackupPayload {
        // Each row array is wrapped in a JsonRow so readSubscription and readServer can read it
        // like a database cursor.
        fun rows(key: String) = o.getJSONArray(key).let { a -> List(a.length()) { JsonRow(a.getJSONArray(it)) } }
        val routes = o.getJSONArray("routes")
        val favorites = o.getJSONArray("favorites")
        val settings = o.getJSONObject("settings")
        val origin = o.getJSONObject("origin")
        // getString, getJSONArray and getJSONObject throw when a key is missing, and decode turns
        // that into Invalid. Duplicate favourite ids collapse when they are put into the set.
        return BackupPayload(
            o.getString("createdAt"), origin.getString("name"), origin.getString("details"),
            rows("subscriptions").map(::readSubscription), rows("servers").map(::readServer),
            List(routes.length()) { RoutingRepository.fromJson(routes.getJSONObject(it)) },
            List(favorites.length()) { favorites.getString(it) }.toSet(),
            settings.keySet().associateWith { settings.getString(it) },
        )
    }

    /** A stored row read back by the repositories' own row readers. */
    private class JsonRow(private val a: JSONArray) : SqlCursor {
        /**
         * The cursor stands on one row that is already loaded, so next always reports that there
         * is no further row.
         */
        override fun next(): QueryResult<Boolean> = QueryResult.Value(false)
        /**
         * A JSON null reads as null, and every other value, numbers included, reads as its string
         * form.
         */
        override fun getString(index: Int): String? = if (a.isNull(index)) null else a.get(index).toString()
        /**
         * Booleans read as 1 or 0 and numeric strings are parsed, so a column reads as a long
         * whatever JSON type it was stored as. A non-numeric string throws NumberFormatException.
         */
        override fun getLong(index: Int): Long? = if (a.isNull(index)) null else when (val v = a.get(index)) {
            is Boolean -> if (v) 1L else 0L
            is Number -> v.toLong()
            else -> v.toString().toLong()
        }
        /**
         * Byte columns always read as null.
         */
        override fun getBytes(index: Int): ByteArray? = null
        /**
         * Doubles go through getLong, so a fraction is dropped: a stored 2.7 reads as 2.0.
         */
        override fun getDouble(index: Int): Double? = getLong(index)?.toDouble()
        /**
         * Only 1 reads as true; 0 and any other number read as false, and null stays null.
         */
        override fun getBoolean(index: Int): Boolean? = getLong(index)?.let { it == 1L }
    }

    companion object {
        /**
         * unwrap treats any text starting with this prefix as a link.
         */
        const val LINK_PREFIX = "incy://backup/"
        private const val FORMAT = "incy-backup"
        /**
         * This round count is written into each encrypted envelope, and decrypt uses the
         * envelope's own count, so changing it affects only new backups.
         */
        private const val ITERATIONS = 100_000

        /**
         * LocalDate prints as yyyy-MM-dd, so the default name contains the current local date.
         */
        fun defaultFileName(): String = "incy-backup-${LocalDate.now()}.json"

        /**
         * Text without the link prefix passes through unchanged to be parsed as JSON.
         */
        private fun unwrap(text: String): String = if (!text.startsWith(LINK_PREFIX)) text else
            gunzip(Base64.getUrlDecoder().decode(text.removePrefix(LINK_PREFIX)))

        /**
         * use closes the GZIP stream before toByteArray, so the gzip trailer is already in the
         * buffer when it is read.
         */
        private fun gzip(bytes: ByteArray): ByteArray =
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

        /**
         * Kotlin's String(bytes) and toByteArray both default to UTF-8, so the packing and
         * unpacking sides agree.
         */
        private fun gunzip(bytes: ByteArray): String = GZIPInputStream(ByteArrayInputStream(bytes)).use { String(it.readBytes()) }

        /**
         * Derives a 256-bit AES key from the password, salt and round count. The same three inputs
         * always give the same key, which lets decrypt rebuild it from the stored values.
         */
        private fun key(password: String, salt: ByteArray, iterations: Int) = SecretKeySpec(
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 256)).encoded, "AES",
        )

        private fun encrypt(text: String, password: String): JSONObject {
            val random = SecureRandom()
            // A fresh random salt and a 12-byte nonce are drawn for every backup and stored in
            // clear in the envelope, because decrypt needs both.
            val salt = ByteArray(16).also(random::nextBytes)
            val iv = ByteArray(12).also(random::nextBytes)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The GCM tag is 128 bits, and doFinal appends it to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key(password, salt, ITERATIONS), GCMParameterSpec(128, iv))
            val b64 = Base64.getEncoder()
            return JSONObject().put("format", FORMAT).put("version", 1).put("encrypted", true)
                .put("kdf", "PBKDF2WithHmacSHA256").put("iterations", ITERATIONS)
                .put("salt", b64.encodeToString(salt)).put("iv", b64.encodeToString(iv))
                .put("data", b64.encodeToString(cipher.doFinal(gzip(text.toByteArray()))))
        }

        private fun decrypt(o: JSONObject, password: String): JSONObject {
            val b64 = Base64.getDecoder()
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val key = key(password, b64.decode(o.getString("salt")), o.getInt("iterations"))
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, b64.decode(o.getString("iv"))))
            // doFinal checks the tag before returning any plaintext, so a wrong key throws
            // AEADBadTagException rather than returning garbage.
            return JSONObject(gunzip(cipher.doFinal(b64.decode(o.getString("data")))))
        }

        /** A save dialog with the default name; ".json" is added when missing. */
        private fun askSaveFile(): File? {
            val chooser = JFileChooser().apply {
                selectedFile = File(defaultFileName())
                fileFilter = FileNameExtensionFilter("JSON", "json")
            }
            // Cancelling the dialog, or any other result than approval, gives null.
            if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null
            val file = chooser.selectedFile
            // For example, "my-backup" is saved as "my-backup.json", while "a.JSON" is kept as it
            // is.
            return if (file.name.endsWith(".json", ignoreCase = true)) file else File(file.parentFile, file.name + ".json")
        }
    }
}
