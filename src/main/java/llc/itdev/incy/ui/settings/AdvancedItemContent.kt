/*
 * Renders the Advanced settings section as a single-choice group with one selectable card for each
 * DomainStrategy entry. The current choice lives in the caller-owned strategyState. Tapping a card
 * or its radio button writes that entry into the state. Recomposition then restyles every card by
 * comparing its entry with the state's value. Each card shows a title and a one-line description,
 * both chosen by an exhaustive when over the strategy.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.DomainStrategy
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Holds no selection of its own, so the same strategyState can be read or reset elsewhere and this
 * section follows it on the next recomposition.
 */
class AdvancedItemContent(
    private val colors: AppColors,
    private val strategyState: MutableState<DomainStrategy>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        renderEditorSection(title = "Advanced") {
            Text("Domain strategy", color = colors.textSecondary(), fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Iterating entries makes the card order follow the enum declaration order, and a
                // new enum value gets a card automatically but will not compile until both when
                // expressions below handle it.
                DomainStrategy.entries.forEach { strategy ->
                    val selected = strategyState.value == strategy
                    // A selected card gets an accent fill at 15% alpha and a 1.5dp accent border,
                    // while the others get the surface fill and a 1dp border in the border colour,
                    // so the choice is visible even without the radio dot.
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (selected) colors.accent().copy(alpha = 0.15f) else colors.surface())
                            .border(
                                if (selected) 1.5.dp else 1.dp,
                                if (selected) colors.accent() else colors.border(),
                                RoundedCornerShape(10.dp),
                            )
                            .clickable { strategyState.value = strategy }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Its onClick repeats the row's clickable so that tapping the button
                        // itself also selects, and reselecting the current entry just writes the
                        // same value again.
                        RadioButton(
                            selected = selected,
                            onClick = { strategyState.value = strategy },
                            colors = RadioButtonDefaults.colors(selectedColor = colors.accent()),
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            // The title switches to SemiBold when selected, adding a third cue
                            // alongside the fill and the border.
                            Text(
                                when (strategy) {
                                    DomainStrategy.AS_IS -> "Как есть"
                                    DomainStrategy.IP_IF_NON_MATCH -> "IP если не совпадает"
                                    DomainStrategy.IP_ON_DEMAND -> "Всегда IP"
                                },
                                color = colors.textPrimary(),
                                fontSize = 14.sp,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            )
                            // The description uses the smaller secondary-coloured text so it reads
                            // as a subtitle under the title.
                            Text(
                                when (strategy) {
                                    DomainStrategy.AS_IS -> "Don't resolve domains to IP"
                                    DomainStrategy.IP_IF_NON_MATCH -> "Resolve if rules don't match"
                                    DomainStrategy.IP_ON_DEMAND -> "Always resolve domains to IP"
                                },
                                color = colors.textSecondary(),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}
