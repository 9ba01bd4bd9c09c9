/*
 * Value pair of a scheme string and its description, compared structurally.
 */
package llc.itdev.incy.ui.settings

data class SchemeItem(
    val scheme: String,
    val description: String
)
