/*
 * Builds one server row of a lazy list for a given index, wrapping ConfigRowContent in
 * subscriptionServerRowContainer. Whether the row is selected is computed per call from a set of
 * ids. The other states are held untyped and cast back to concrete types when the row is built.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

class ContainedConfigItem(
    private val configs: List<VLESSConfig>,
    private val items: List<VLESSConfig>,
    private val selectedIds: State<Set<String>>,
    private val colors: AppColors,
    private val homeActions: ServersViewModel,
    private val state1: State<*>,
    private val configActions: VpnViewModel,
    private val showDetails: Boolean,
    private val strings: AppStrings,
    private val state2: State<*>,
    private val state3: State<*>,
    private val state4: State<*>,
    private val state5: State<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val config = configs[index]
        // The last-row check uses items while the config comes from configs, so both lists must
        // share indices.
        val isLast = index == items.lastIndex
        // A config counts as selected when its id is in the set read from selectedIds; an empty
        // set leaves every row unselected.
        val isSelected = readKeySet(selectedIds).contains(config.id())
        // These casts are unchecked because of erasure, so each state must hold the type named
        // here. A mismatch shows up as ClassCastException only when the value is read, not at this
        // line.
        @Suppress("UNCHECKED_CAST")
        subscriptionServerRowContainer(isLast) { ConfigRowContent(configActions, state1 as State<Boolean>, isSelected, homeActions, strings, colors, config, showDetails, state2 as State<VLESSConfig?>, state3 as State<Set<String>>, state4 as State<Set<String>>, state5 as State<String>, state6 as MutableState<String>, state7 as MutableState<String>, state8 as MutableState<VLESSConfig?>) }
    }
}
