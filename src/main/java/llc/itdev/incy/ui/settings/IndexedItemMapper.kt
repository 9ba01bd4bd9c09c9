package llc.itdev.incy.ui.settings

// Applies the mapper to the list element at the given index.
class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws before the mapper runs.
     */
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
