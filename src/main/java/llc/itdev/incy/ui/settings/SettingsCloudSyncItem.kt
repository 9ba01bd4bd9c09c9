/*
 * Collects the cloud sync, subscription and auto-sync flows from the view model as Compose state.
 * It passes their current values into SettingsMainScreenContent inside a section titled with the
 * cloud sync string. Any emission from these flows recomposes this item. expandedAutoSyncCard is
 * handed through unchanged, so the caller owns the card's expanded state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Cloud Sync section - lazy item.
 */
@Composable
internal fun LazyItemScope.SettingsCloudSyncItem(
    vm: SettingsViewModel,
    s: AppStrings,
    c: AppColors,
    onNav: (SettingsAction) -> Unit,
    expandedAutoSyncCard: MutableState<Boolean>
) {
    // collectAsState is called without an initial value, which requires StateFlow, so each
    // property starts at that flow's current value.
    val enabled by vm.cloudSyncEnabled.collectAsState()
    val status by vm.cloudSyncStatus.collectAsState()
    val lastSyncTime by vm.lastSyncTime.collectAsState()
    val pendingChanges by vm.pendingChanges.collectAsState()
    val syncError by vm.syncError.collectAsState()
    val syncProgress by vm.syncProgress.collectAsState()

    val subscription by vm.subscription.collectAsState()
    // The value is recomputed only when subscription changes. A null subscription, config or
    // premiumSettings yields false.
    val isPremium = remember(subscription) { subscription?.config?.premiumSettings?.enabled ?: false }
    // Auto-sync state for cloud sync item

    val autoSyncEnabled by vm.autoSyncEnabled.collectAsState()
    val wifiOnlySync by vm.wifiOnlySync.collectAsState()
    val syncInterval by vm.syncInterval.collectAsState()
    SettingsSection(s.cloudSyncTitle(), Icons.Default.CloudSync) {
        // The arguments are positional, so their order has to follow the callee's parameter list.
        SettingsMainScreenContent(s, vm, c, isPremium, onNav, enabled, status, lastSyncTime,
            pendingChanges, syncError, syncProgress, autoSyncEnabled,
            expandedAutoSyncCard, wifiOnlySync, syncInterval)
    }
    
}
