/*
 * Function object that ignores its argument and always returns null.
 */
package llc.itdev.incy.ui.settings

object NullLambda : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
