package llc.itdev.incy

import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.service.BackupService
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import org.koin.dsl.module

/** The program's real classes, created once and handed to the screens. */
val appModule = module {
    single { DatabaseFactory.createDatabase() }
    single { PreferencesManager() }
    single { ConnectionService() }
    single { ConnectionMonitor() }
    single { ConfigRepository(get(), get()) }
    single { SubscriptionRepository(get(), get(), get()) }
    single { RoutingRepository(get<PreferencesManager>()) }
    single { BackupService(get(), get(), get(), get()) }
}
