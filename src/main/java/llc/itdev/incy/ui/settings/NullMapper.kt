package llc.itdev.incy.ui.settings

// Maps every item to null.
object NullMapper : (Any?) -> Any? {
    /**
     * The argument is ignored, so null or any other value gives null.
     */
    override fun invoke(value: Any?): Any? {
        return null
    }
}
