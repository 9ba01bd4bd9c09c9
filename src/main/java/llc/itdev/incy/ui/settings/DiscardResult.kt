/*
 * Function object that ignores its argument and always returns null.
 */
package llc.itdev.incy.ui.settings

object DiscardResult : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? { 
        return null 
    }
}
