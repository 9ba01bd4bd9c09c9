package llc.itdev.incy.ui.settings

class NumberIndexedItemMapper(private val function: (Any?) -> Any?, private val items: List<*>) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // A non-Number argument throws; fractions truncate, so 2.9 reads item 2.
        val intValue = (p1 as Number).toInt()
        return function(items[intValue])
    }
}
