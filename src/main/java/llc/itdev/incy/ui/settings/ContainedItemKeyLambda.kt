package llc.itdev.incy.ui.settings

import kotlin.jvm.functions.Function1

/**
 * Content-type lambda; an index outside items throws IndexOutOfBoundsException before returning
 * null.
 */
class ContainedItemKeyLambda(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Reads the item; every item gets the default (null) content type.
        items[index]
        return null
    }
}
