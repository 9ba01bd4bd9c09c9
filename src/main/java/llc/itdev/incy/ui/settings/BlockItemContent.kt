/*
 * Renders the Block routing section as an expandable rule group that is open exactly when the
 * shared routing mode equals "block". The group header shows how many IP and domain rules are
 * currently entered. Mode, IP rules and domain rules are all held in caller-owned states, so
 * toggling here changes the mode seen by anything else reading routingModeState.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.theme.AppColors

class BlockItemContent(
    private val colors: AppColors,
    private val routingModeState: MutableState<String?>,
    private val ipRulesState: MutableState<String>,
    private val domainRulesState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val blockMode = "block"
        val isBlocked = routingModeState.value == blockMode

        // Only non-blank lines count as rules
        var ipCount = 0
        // For example, "a\n\n b\n" splits into "a", "", " b" and "", giving a count of 2, and an
        // empty string gives 0; both counts are recomputed from the states on every recomposition.
        ipRulesState.value.lines().forEach { line -> if (line.isNotBlank()) ipCount++ }
        var domainCount = 0
        domainRulesState.value.lines().forEach { line -> if (line.isNotBlank()) domainCount++ }

        renderExpandableRules(
            title = "Block",
            titleColor = colors.blockColor(),
            isExpanded = isBlocked,
            onToggle = {
                // Clears the selection when "block" is already set, otherwise selects it
                routingModeState.value = if (routingModeState.value == blockMode) null else blockMode
            },
            ipCount = ipCount,
            domainCount = domainCount,
        ) {
            AdsRuleFields(ipRulesState, domainRulesState)
        }
    }
}
