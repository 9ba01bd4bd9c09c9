/*
 * Turns an action taking an index and its item into a function of the index alone, looking the
 * item up in items on each call.
 */
package llc.itdev.incy.ui.settings

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class BlockItemInvoker(
    private val action: Function2<Int, Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before the action runs.
        return action.invoke(index, items[index])
    }
}
