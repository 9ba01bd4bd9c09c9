package llc.itdev.incy.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {
    private val sub = Subscription(id = "s1", name = "Provider", base = "https://example.com/sub")
    private val day = 86_400L
    private fun now() = System.currentTimeMillis() / 1000

    @Test
    fun subscriptionMatchesItsIdUrlOrName() {
        assertTrue(SubscriptionMatcher.matches(sub, "s1"))
        assertTrue(SubscriptionMatcher.matches(sub, "https://example.com/sub"))
        assertTrue(SubscriptionMatcher.matches(sub, "provider"))
        assertTrue(SubscriptionMatcher.matches(sub.copy(displayName = "Mine"), "Mine"))
        assertFalse(SubscriptionMatcher.matches(sub, "s2"))
        assertFalse(SubscriptionMatcher.matches(sub, ""))
    }

    @Test
    fun premiumOnlyWhenProviderEnablesIt() {
        assertFalse(sub.isPremiumSubscription())
        assertFalse(sub.copy(config = SubscriptionConfig()).isPremiumSubscription())
        val off = SubscriptionConfig(premiumSettings = SubscriptionConfig.PremiumSettings())
        assertFalse(sub.copy(config = off).isPremiumSubscription())
        val on = SubscriptionConfig(premiumSettings = SubscriptionConfig.PremiumSettings(enabled = true))
        assertTrue(sub.copy(config = on).isPremiumSubscription())
    }

    @Test
    fun userInfoDaysLeftAndExpiry() {
        val active = UserInfo(expireAt = now() + 10 * day + 3600)
        assertEquals(10, active.daysLeft)
        assertFalse(active.isExpired)
        assertFalse(active.isExpiringSoon)
        assertTrue(UserInfo(expireAt = now() + 2 * day + 3600).isExpiringSoon)
        val expired = UserInfo(expireAt = now() - day)
        assertTrue(expired.isExpired)
        assertEquals(0, expired.daysLeft)
        assertNull(UserInfo().daysLeft)
        assertFalse(UserInfo().isExpired)
    }

    @Test
    fun userInfoUsage() {
        val info = UserInfo(upload = 1_000, download = 3_000, total = 16_000)
        assertEquals(4_000L, info.used)
        assertEquals(0.25f, info.usageFraction, 0.0001f)
        assertEquals(1f, UserInfo(download = 20_000, total = 16_000).usageFraction, 0f)
        assertTrue(UserInfo(download = 5, total = 0).isUnlimited)
        assertTrue(UserInfo(download = 5).isUnlimited)
        assertEquals(0f, UserInfo(download = 5).usageFraction, 0f)
    }

    @Test
    fun connectionModeFromStoredValue() {
        assertEquals(ConnectionMode.TUN, ConnectionMode.fromValue("tun"))
        assertEquals(ConnectionMode.PROXY_ONLY, ConnectionMode.fromValue("PROXY_ONLY"))
        assertEquals(ConnectionMode.SYSTEM_PROXY, ConnectionMode.fromValue("system_proxy"))
        assertEquals(ConnectionMode.SYSTEM_PROXY, ConnectionMode.fromValue("bogus"))
        assertEquals(ConnectionMode.SYSTEM_PROXY, ConnectionMode.fromValue(null))
    }
}
