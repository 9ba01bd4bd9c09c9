/*
 * Takes an index as any Number and returns mapper's result for that list element.
 */
package llc.itdev.incy.ui.settings

class IndexedListInvokerBoxed(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = mapper(items[(index as Number).toInt()])
}
