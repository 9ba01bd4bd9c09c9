/*
 * Draws the shuffle entry of a settings list as one tappable row inside a SettingsSection, taking
 * its text and colors from the injected strings and colors. Tapping the row hands the expanded
 * state, which the caller owns and passes in at construction, to markReady together with true.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ShuffleItemContent(
    private val strings: AppStrings,
    private val expanded: MutableState<Boolean>,
    private val colors: AppColors
) {
    /**
     * Each click passes the same state object that was handed to the constructor, so anything
     * markReady does to it can be seen by the caller.
     */
    private fun expand(state: MutableState<Boolean>) {
        markReady(state, true)
    }

    /**
     * This is an extension operator on LazyItemScope, so it can only be called where a
     * LazyItemScope receiver is in scope, such as inside a lazy list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // In the row's modifier chain, clip comes before clickable so the click ripple stays
        // inside the 8dp rounded corners. Padding comes after clickable, so the 8dp vertical
        // padding is part of the tappable area.
        SettingsSection(
            title = strings.shuffleSectionTitle(),
            icon = Icons.Default.Shuffle,
            content = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { expand(expanded) }
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // A null contentDescription marks this icon as decorative, because the text
                    // beside it already describes the row.
                    Icon(
                        imageVector = Icons.Default.RemoveCircleOutline,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.accentColor().copy(alpha = 0.7f)
                    )
                    // weight(1f) gives the text column whatever width is left over: on a 300dp row
                    // that is 300 − 18 − 16 − 2×10 = 246dp.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = strings.shuffleItemLabel(),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            color = colors.titleColor()
                        )
                        // The description uses a smaller size and the subtitle color, so it reads
                        // below the label.
                        Text(
                            text = strings.shuffleItemDescription(),
                            fontSize = 10.sp,
                            color = colors.subtitleColor()
                        )
                    }
                    // A decorative chevron sized 16dp, which marks the row as leading somewhere
                    // else.
                    Icon(
                        imageVector = Icons.Default.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.subtitleColor()
                    )
                }
            }
        )
    }
}
