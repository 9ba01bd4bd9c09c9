package llc.itdev.incy

import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.viewmodel.ProfileController
import org.koin.dsl.module

/** The program's real classes, created once and handed to the screens. */
val appModule = module {
    single { DatabaseFactory.createDatabase() }
    single { PreferencesManager() }
    single { ConnectionService() }
    single { ConnectionMonitor() }
    single { RoutingRepository(get()) }
    single { ProfileController(get()) }
}
