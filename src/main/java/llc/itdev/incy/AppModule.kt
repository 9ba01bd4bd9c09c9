/*
 * Declares the Koin graph. Each single is built once, on its first lookup. Every get() fills a
 * constructor parameter by its type from the same graph, so the order of these lines does not
 * matter. main starts Koin with this module, and the screens pull their view models from it
 * through koin(). VpnController is an object and is passed in as is, while SubscriptionSync gets
 * its own background scope.
 */
package llc.itdev.incy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import llc.itdev.incy.data.api.SubscriptionApi
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.local.UsageRepository
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.data.subscription.SubscriptionSync
import llc.itdev.incy.service.BackupService
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.viewmodel.VpnViewModel
import llc.itdev.incy.service.PremiumManager
import llc.itdev.incy.viewmodel.ProfileController
import llc.itdev.incy.viewmodel.StatisticsViewModel
import org.koin.dsl.module
import org.koin.dsl.onClose

/** The program's real classes, created once and handed to the screens. */
val appModule = module {
    single { DatabaseFactory.createDatabase() }
    single { PreferencesManager() }
    single { ConnectionService(get()) }
    single { ConnectionMonitor() }
    single { SettingsViewModel(get()) }
    single { VpnViewModel(get(), get(), get(), get(), get(), get()) }
    single { ServersViewModel(get(), get(), get(), VpnController, get()) }
    single { ConfigRepository(get(), get()) }
    single { SubscriptionRepository(get(), get(), get()) }
    single { RoutingRepository(get<PreferencesManager>()) }
    single { SubscriptionApi() }
    single { PremiumManager() }
    // SupervisorJob keeps one failed child of this scope from cancelling the others, and
    // Dispatchers.Default runs them off the UI thread.
    single { SubscriptionSync(get(), get(), get(), get(), CoroutineScope(SupervisorJob() + Dispatchers.Default)) }
    single { ProfileController(get()) }
    single { BackupService(get(), get(), get(), get()) }
    // Built as soon as Koin starts rather than on first use, and handed the live statistics
    // switch; onClose closes it when Koin drops the definition.
    single(createdAtStart = true) { UsageRepository(get(), get<PreferencesManager>().statisticsEnabled.flow) } onClose { it?.close() }
    single { StatisticsViewModel(get()) }
}
