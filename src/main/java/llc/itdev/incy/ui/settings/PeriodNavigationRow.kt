/*
 * Shows a full-width row of two equal outlined buttons that move a PeriodNavigator one period back
 * or forward. The body is an extension on LazyItemScope, so the row is emitted as an item inside a
 * lazy list. The palette, navigator and strings are fixed when the instance is built, and no state
 * is kept here.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.PeriodNavigator

internal class PeriodNavigationRow(
    private val palette: AppColors,
    private val navigator: PeriodNavigator,
    private val strings: AppStrings,
) {
    /**
     * Callable only with a LazyItemScope receiver; each click goes straight to the navigator.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f, so they split the width left after the 12 dp gap
            // evenly. This one draws its content in the palette's secondary text color.
            OutlinedButton(
                onClick = { goToPreviousPeriod(navigator) },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = palette.secondaryText(),
                ),
                content = {
                    StartLabelContent(strings = strings)(this)
                },
            )

            // The content color is a fixed literal rather than a palette value, so it stays the
            // same whatever palette is passed in.
            OutlinedButton(
                onClick = { goToNextPeriod(navigator) },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color(0xFFE57373),
                ),
                content = {
                    EndLabelContent(viewModel = strings)(this)
                },
            )
        }
    }

    private fun goToPreviousPeriod(navigator: PeriodNavigator) {
        navigator.previousPeriod()
    }

    private fun goToNextPeriod(navigator: PeriodNavigator) {
        navigator.nextPeriod()
    }
}
