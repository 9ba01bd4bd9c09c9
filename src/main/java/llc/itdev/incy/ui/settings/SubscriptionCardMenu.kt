/*
 * Builds the items of a subscription card's dropdown menu inside a Column: a first item, optional
 * second and third items, a divider, and a delete item drawn with the theme colors. Every click
 * first sets the shared isOpen flag to false and then runs the action passed in for that slot.
 * Null second or third actions leave their items out, so the menu shows two, three or four
 * entries.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun ColumnScope.SubscriptionCardMenu(
    firstAction: () -> Unit,
    secondAction: (() -> Unit)?,
    thirdAction: (() -> Unit)?,
    fourthAction: () -> Unit,
    strings: AppStrings,
    isOpen: MutableState<Boolean>,
    colors: AppColors
) {
    DropdownMenuItem(
        text = { SubscriptionMenuTitleText(strings) },
        onClick = remember(firstAction) {
            {
                // Keying remember on the action keeps the same click lambda across recompositions
                // until a different firstAction is passed in.
                closeMenuAndRunFirst(firstAction, isOpen)
            }
        },
        leadingIcon = ServersScreenLambdas.settingsIcon,
    )

    // A null secondAction emits no item at all rather than a disabled one; thirdAction below
    // follows the same rule.
    if (secondAction != null) {
        DropdownMenuItem(
            text = { SubscriptionStatusText(strings) },
            onClick = remember(secondAction) {
                {
                    closeMenuAndRunSecond(secondAction, isOpen)
                }
            },
            leadingIcon = ServersScreenLambdas.copyIcon,
        )
    }

    if (thirdAction != null) {
        DropdownMenuItem(
            text = { SubscriptionPlanText(strings) },
            onClick = remember(thirdAction) {
                {
                    closeMenuAndRunThird(thirdAction, isOpen)
                }
            },
            leadingIcon = ServersScreenLambdas.qrCodeIcon,
        )
    }

    // Always drawn, even when both optional items are absent, so the delete item stays set apart
    // from the rest.
    HorizontalDivider()

    DropdownMenuItem(
        text = { SubscriptionDeleteText(strings, colors) },
        onClick = remember(fourthAction) {
            {
                closeMenuAndRunFourth(fourthAction, isOpen)
            }
        },
        leadingIcon = { SubscriptionDeleteIcon(colors) },
    )
}

/**
 * The four closeMenuAndRun helpers have identical bodies and differ only in name.
 */
private fun closeMenuAndRunFirst(
    action: () -> Unit,
    isOpen: MutableState<Boolean>
) {
    // The flag is cleared before the action runs, so an action that sets isOpen back to true
    // leaves it true.
    isOpen.value = false
    action()
}

private fun closeMenuAndRunSecond(
    action: () -> Unit,
    isOpen: MutableState<Boolean>
) {
    isOpen.value = false
    action()
}

private fun closeMenuAndRunThird(
    action: () -> Unit,
    isOpen: MutableState<Boolean>
) {
    isOpen.value = false
    action()
}

private fun closeMenuAndRunFourth(
    action: () -> Unit,
    isOpen: MutableState<Boolean>
) {
    isOpen.value = false
    action()
}
