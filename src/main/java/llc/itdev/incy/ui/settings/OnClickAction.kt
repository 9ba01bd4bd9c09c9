/*
 * No-argument callback that passes the entry's id to the view model's selectAppIcon.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.viewmodel.SettingsViewModel

private class OnClickAction(
    private val viewModel: SettingsViewModel,
    private val entry: AppIconItem
) : () -> Unit {
    override fun invoke() {
        viewModel.selectAppIcon(entry.id())
    }
}
