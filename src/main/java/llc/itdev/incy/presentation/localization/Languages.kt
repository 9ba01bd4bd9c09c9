/*
 * Defines the languages offered in settings and turns them into the entries of the language page.
 */
package llc.itdev.incy.presentation.localization

/** The languages the app offers: the system default and English. */
enum class SettingsLanguage(val code: String, val flag: String, val nativeName: String) {
    SYSTEM("system", "•", "System"),
    ENGLISH("en", "EN", "English");

    companion object {
        val supportedLanguages: List<SettingsLanguage> = entries
    }
}

/** The language list of the language page. */
object LanguageCatalog {
    data class Language(val code: String, val name: String, val symbol: String)

    /**
     * Uses each language's flag as the symbol, in enum order, so the system default comes first.
     */
    fun languages(): List<Language> = SettingsLanguage.entries.map { Language(it.code, it.nativeName, it.flag) }
}
