package llc.itdev.incy.ui.settings

class ItemLookupLambda(
  private val items: List<String>
) : ((Int) -> Any?) {

  // Reads the item at the index; no content type is given.
  override fun invoke(index: Int): Any? {
    // An out-of-range index throws here instead of returning null.
    items[index]
    return null
  }
}
