/*
 * Renders the routing-profile menu entries in this order: edit, copy, set default and delete, with
 * a divider before delete. A click sets the shared expanded state to false and then runs the
 * callback for that entry. Whoever shows the menu must therefore pass in the same MutableState it
 * reads to decide whether the menu is visible. The @Composable invoke operator lets an instance be
 * called like a composable function, and the first three icons come from shared lambdas.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.ui.settings.RoutingSettingsSingletons.copyIconLambda
import llc.itdev.incy.ui.settings.RoutingSettingsSingletons.editIconLambda
import llc.itdev.incy.ui.settings.RoutingSettingsSingletons.shareIconLambda

/**
 * Writing false to expanded from any item closes the menu; colors tints only the delete entry.
 */
class RoutingMenuContent(
    private val onEdit: () -> Unit,
    private val onCopy: () -> Unit,
    private val onSetDefault: () -> Unit,
    private val onDelete: () -> Unit,
    private val labels: AppStrings,
    private val expanded: MutableState<Boolean>,
    private val colors: AppColors
) {

    @Composable
    operator fun invoke() {
        // The order of the items here is their order on screen. Each click hands the constructor's
        // callback and state to a companion helper.
        DropdownMenuItem(
            text = { RoutingProfileTitleText(labels) },
            onClick = { editAndCollapse(onEdit, expanded) },
            leadingIcon = editIconLambda
        )
        DropdownMenuItem(
            text = { RoutingProfileSubtitleText(labels) },
            onClick = { copyAndCollapse(onCopy, expanded) },
            leadingIcon = copyIconLambda
        )
        DropdownMenuItem(
            text = { RoutingProfileDetailText(labels) },
            onClick = { setDefaultAndCollapse(onSetDefault, expanded) },
            leadingIcon = shareIconLambda
        )
        // The divider sets the destructive delete entry apart from the three entries above it.
        HorizontalDivider()
        // A new RoutingDeleteIcon is created and invoked each time this leading-icon lambda
        // composes.
        DropdownMenuItem(
            text = { RoutingProfileValueText(labels, colors) },
            onClick = { deleteAndCollapse(onDelete, expanded) },
            leadingIcon = { RoutingDeleteIcon(colors)() }
        )
    }

    // Each handler closes the menu before running its action.
    private companion object {
        private fun editAndCollapse(onEdit: () -> Unit, expanded: MutableState<Boolean>) {
            // Collapsing first means the menu is already closed even if onEdit throws or opens
            // other UI.
            expanded.value = false
            onEdit()
        }

        private fun copyAndCollapse(onCopy: () -> Unit, expanded: MutableState<Boolean>) {
            expanded.value = false
            onCopy()
        }

        private fun setDefaultAndCollapse(onSetDefault: () -> Unit, expanded: MutableState<Boolean>) {
            expanded.value = false
            onSetDefault()
        }

        private fun deleteAndCollapse(onDelete: () -> Unit, expanded: MutableState<Boolean>) {
            expanded.value = false
            onDelete()
        }
    }

}
