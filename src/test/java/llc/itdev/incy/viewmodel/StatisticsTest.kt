/*
 * Tests StatisticsViewModel over a UsageRepository that records a session each time the shared
 * state flow goes from Connected back to Idle. session() plays one connection through these flows,
 * and until() polls because the view model's uiState and weekEntries can update after the call
 * returns. Other sessions are written directly with UsageRepository.add, with their start time set
 * days back, to test moving between periods and splitting a week into days. The Compose rule
 * renders StatisticsPage to check the text it shows. TimeFormatter is also tested alone for the
 * H:MM:SS format.
 */
package llc.itdev.incy.viewmodel

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.UsageRepository
import llc.itdev.incy.data.local.UsageSession
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.ui.settings.StatisticsPage
import llc.itdev.incy.util.TimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class StatisticsTest {
    @get:Rule
    val rule = createComposeRule()
    private lateinit var home: File
    private var oldHome: String? = null
    /**
     * These three flows are the connection the repository watches, and the tests push values into
     * them to act as a connection.
     */
    private val state = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    private val stats = MutableStateFlow(ConnectionStats())
    private val server = MutableStateFlow<VLESSConfig?>(null)
    /**
     * With Unconfined, collectors run on the thread that emits until they first suspend, so most
     * updates happen inside the test's own calls.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    /**
     * Each call opens the database again under the temporary home, so a second repository sees
     * what the first one stored.
     */
    private fun repo() = UsageRepository(DatabaseFactory.createDatabase(), MutableStateFlow(true), state, stats, server, scope)

    /**
     * Sets the server before Connecting so the session has a name, then goes to Connected with the
     * byte counts, waits 20 ms so the session has a length, and goes back to Idle to end it. Two
     * calls therefore give at least 40 ms in total, as checked in twoSessionsGiveTotals.
     */
    private fun session(name: String, down: Long, up: Long) {
        server.value = VLESSConfig(id = name, name = name, address = "127.0.0.1", port = 443)
        state.value = ConnectionState.Connecting
        stats.value = ConnectionStats()
        state.value = ConnectionState.Connected
        stats.value = ConnectionStats(uploadBytes = up, downloadBytes = down)
        Thread.sleep(20)
        state.value = ConnectionState.Idle
        stats.value = ConnectionStats()
    }

    private fun until(check: () -> Boolean) {
        // Tries up to 100 times, 20 ms apart, which is about two seconds, then asserts one last
        // time so a timeout fails the test.
        repeat(100) { if (check()) return; Thread.sleep(20) }
        assertTrue(check())
    }

    @Test
    fun twoSessionsGiveTotals() {
        val vm = StatisticsViewModel(repo(), stats, scope = scope)
        session("A", 1000, 200)
        session("B", 500, 50)
        // Download is 1000 + 500 = 1500 and upload is 200 + 50 = 250. Both sessions fall in
        // today's period, so the period totals equal the overall totals.
        until { vm.uiState.value.totalDownload() == 1500L }
        val ui = vm.uiState.value
        assertEquals(250L, ui.totalUpload())
        assertEquals(1500L, ui.periodDownload())
        assertEquals(250L, ui.periodUpload())
        assertTrue(ui.totalDuration() >= 40 && ui.periodDuration() == ui.totalDuration())
        // This count is 2 here, one for each of the servers A and B.
        assertEquals(2, ui.accountInfoCount())
        assertEquals("B", ui.lastAccount())
        // The week view adds up to the same 1500 bytes, because both sessions are today.
        assertEquals(1500L, vm.weekEntries.value.sumOf { it.primaryTotal() })
        // Stored: a new repository on the same file reads both back
        assertEquals(listOf("A", "B"), repo().sessions.value.map { it.serverName })
    }

    @Test
    fun previousPeriodMovesThePeriod() {
        val usage = repo()
        val vm = StatisticsViewModel(usage, stats, scope = scope)
        // UsageSession takes these arguments in order: id, name, start in milliseconds, duration
        // in milliseconds, upload, download. Starting exactly seven days ago, this session counts
        // toward the total of 3,000,000 + 1024 but is outside the current period.
        usage.add(UsageSession("old", "old", System.currentTimeMillis() - 7 * 86_400_000L, 60_000, 10, 3_000_000))
        session("now", 1024, 0)
        until { vm.uiState.value.totalDownload() == 3_001_024L }
        assertEquals(1024L, vm.uiState.value.periodDownload())
        // One period back is where the seven-day-old session falls: 3,000,000 bytes down over
        // 60,000 ms.
        vm.previousPeriod()
        until { vm.uiState.value.periodDownload() == 3_000_000L }
        assertEquals(60_000L, vm.uiState.value.periodDuration())
        // The test expects 1024 after both calls, so the second nextPeriod must stay on the
        // current period rather than move past it.
        vm.nextPeriod()
        vm.nextPeriod()
        until { vm.uiState.value.periodDownload() == 1024L }
    }

    @Test
    fun pageShowsTotals() {
        val usage = repo()
        // 3,723,000 ms is 1:02:03 and 3 × 1048576 bytes is shown as "3.0 MB".
        usage.add(UsageSession("old", "Old server", System.currentTimeMillis() - 7 * 86_400_000L, 3_723_000, 10, 3 * 1048576))
        // A current speed of 2048 bytes per second is shown as "2.0 KB/s".
        stats.value = ConnectionStats(downloadSpeed = 2048)
        val vm = StatisticsViewModel(usage, stats, scope = scope)
        rule.setContent { StatisticsPage({}, vm) }
        rule.onNodeWithText("3.0 MB").assertExists()
        rule.onNodeWithText("2.0 KB/s").assertExists()
        rule.onAllNodesWithText("1:02:03").assertCountEquals(2)
        rule.onNodeWithText("Old server").assertExists()
        // After the click the page is expected to show "3.0 MB" twice, and waitUntil gives it time
        // to recompose.
        rule.onNodeWithText("Start").performClick()
        rule.waitUntil { rule.onAllNodesWithText("3.0 MB").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun sessionsOnDifferentDaysGoToTheirWeekAndDay() {
        val usage = repo()
        // Monday of the current week. The second session starts at 23:00 on the Sunday before, so
        // it falls in the previous week only if days are split at local midnight.
        val monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // Turns a local date and hour into epoch milliseconds in the system time zone.
        fun at(day: LocalDate, hour: Int) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        usage.add(UsageSession("a", "A", at(monday, 10), 60_000, 100, 1_000))
        usage.add(UsageSession("b", "B", at(monday.minusDays(1), 23), 120_000, 20, 500))
        val vm = StatisticsViewModel(usage, stats, scope = scope)
        fun week() = vm.weekEntries.value.map { it.primaryTotal() to it.secondaryTotal() }
        fun period() = vm.uiState.value.run { listOf(periodDownload(), periodUpload(), periodDuration()) }
        // The six days after the one day that has traffic, completing a seven-day week.
        val quiet = List(6) { 0L to 0L }
        // No polling is needed here, because the sessions were added before the view model was
        // built. The totals are 1000 + 500, 100 + 20 and 60,000 + 120,000 ms.
        vm.uiState.value.run { assertEquals(listOf(1_500L, 120L, 180_000L), listOf(totalDownload(), totalUpload(), totalDuration())) }
        assertEquals(listOf(1_000L, 100L, 60_000L), period())
        // The week starts on Monday, which holds 1000 down and 100 up.
        assertEquals(listOf(1_000L to 100L) + quiet, week())
        vm.previousPeriod()
        until { period() == listOf(500L, 20L, 120_000L) }
        // In the previous week the Sunday session is the last of the seven entries.
        assertEquals(quiet + (500L to 20L), week())
        assertEquals(monday.minusWeeks(1), vm.weekEntries.value.first().day)
        vm.nextPeriod()
        vm.nextPeriod()
        until { period() == listOf(1_000L, 100L, 60_000L) }
        assertEquals(monday, vm.weekEntries.value.first().day)
    }

    @Test
    fun durationsReadAsHoursMinutesSeconds() {
        // 45,900 ms shows as 0:00:45, so leftover milliseconds are dropped. 93,784,000 ms is 26 h
        // 3 min 4 s, so hours keep counting past 24.
        assertEquals(listOf("0:00:45", "1:02:03", "26:03:04"), listOf(45_900L, 3_723_000L, 93_784_000L).map(TimeFormatter::format))
    }
}
