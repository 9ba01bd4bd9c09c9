package llc.itdev.incy.ui.settings

class ItemIndexCallback(
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws here before null is returned.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is reported for it.
        items[index]
        return null
    }
}
