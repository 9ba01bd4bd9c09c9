/*
 * Turns a numeric index into function(items[index]); an index outside items throws
 * IndexOutOfBoundsException, for example 3 with three items.
 */
package llc.itdev.incy.ui.settings

class NumberIndexedItemMapper(private val function: (Any?) -> Any?, private val items: List<*>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // A non-Number argument throws; fractions truncate, so 2.9 reads item 2.
        val intValue = (index as Number).toInt()
        return function(items[intValue])
    }
}
