/*
 * Turns recorded usage sessions and live connection stats into the statistics page: a week chosen
 * by weekOffset, that week's and all-time totals, and a seven-day chart. uiState recomputes when
 * the sessions, the offset or the stats change, weekEntries when the sessions or the offset
 * change, and maxTotal follows weekEntries. Dates are converted in the injected zone.
 */
package llc.itdev.incy.viewmodel

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import llc.itdev.incy.data.local.UsageRepository
import llc.itdev.incy.data.local.UsageSession
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.util.TimeFormatter

/** Moves the statistics page to the previous or next period. */
interface PeriodNavigator {
    fun previousPeriod()
    fun nextPeriod()
}

/** One day of the weekly chart: download ([primaryTotal]) and upload ([secondaryTotal]) in bytes. */
class UsageEntry(val day: LocalDate, private val download: Long, private val upload: Long) {
    fun primaryTotal(): Long = download
    fun secondaryTotal(): Long = upload
    /**
     * Formatted in the default locale, e.g. "Mon 3".
     */
    fun dayLabel(): String = day.format(DAY)

    private companion object {
        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d")
    }
}

/** The statistics page's figures: the selected period's sessions, all sessions and the live session's traffic. */
class StatisticsUiState(
    private val period: List<UsageSession> = emptyList(),
    private val all: List<UsageSession> = emptyList(),
    private val session: ConnectionStats = ConnectionStats(),
    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * The period sums cover only sessions started in the selected week; the total sums cover every
     * stored session.
     */
    fun periodDownload(): Long = period.sumOf { it.downloadBytes }
    fun periodUpload(): Long = period.sumOf { it.uploadBytes }
    fun periodDuration(): Long = period.sumOf { it.durationMs }
    fun totalDownload(): Long = all.sumOf { it.downloadBytes }
    fun totalUpload(): Long = all.sumOf { it.uploadBytes }
    fun totalDuration(): Long = all.sumOf { it.durationMs }

    /** Number of different servers connected to. */
    fun accountInfoCount(): Int = all.map { it.serverId ?: it.serverName }.distinct().size
    fun sessionState(): ConnectionStats = session

    /** Server of the last stored session. */
    fun lastAccount(): String? = all.lastOrNull()?.serverName

    /** Start and length of the last stored session. */
    fun lastStatus(): String = all.lastOrNull()?.let {
        // The start in zone as yyyy-MM-dd HH:mm, then the length, e.g. 3723000 ms shows as
        // 1:02:03. The text is empty when no session is stored.
        STAMP.format(Instant.ofEpochMilli(it.startedAt).atZone(zone)) + " · " + TimeFormatter.format(it.durationMs)
    }.orEmpty()

    private companion object {
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    }
}

/**
 * Statistics from the recorded sessions. A period is a week (Monday to Sunday); [weekEntries] holds
 * its seven days. The period starts at the current week and cannot move past it.
 */
class StatisticsViewModel(
    usage: UsageRepository,
    stats: StateFlow<ConnectionStats> = VpnController.stats,
    private val zone: ZoneId = ZoneId.systemDefault(),
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : PeriodNavigator {
    /** 0 = this week, -1 = the week before, ... */
    private val weekOffset = MutableStateFlow(0)

    /**
     * The initial value is computed at once from the current sessions and stats for this week, so
     * uiState is complete before combine first emits. Eagerly keeps it updating for as long as
     * scope lives.
     */
    val uiState: StateFlow<StatisticsUiState> = combine(usage.sessions, weekOffset, stats, ::state)
        .stateIn(scope, SharingStarted.Eagerly, state(usage.sessions.value, 0, stats.value))

    /**
     * Also built at once, so a full week of entries is ready at construction.
     */
    val weekEntries: StateFlow<List<UsageEntry>> = combine(usage.sessions, weekOffset, ::entries)
        .stateIn(scope, SharingStarted.Eagerly, entries(usage.sessions.value, 0))

    /** The largest day total of the shown week (the chart's full bar). */
    val maxTotal: StateFlow<Long> = weekEntries.map(::maxOf)
        .stateIn(scope, SharingStarted.Eagerly, maxOf(weekEntries.value))

    /**
     * No lower bound, so the page can move back any number of weeks.
     */
    override fun previousPeriod() { weekOffset.value-- }

    /**
     * The offset never goes above 0: from -1 it moves to 0, and at 0 it stays 0.
     */
    override fun nextPeriod() { weekOffset.value = minOf(0, weekOffset.value + 1) }

    /**
     * Largest download plus upload of any day; entries always holds seven days, so the 0 fallback
     * applies only to an empty list.
     */
    private fun maxOf(entries: List<UsageEntry>) = entries.maxOfOrNull { it.primaryTotal() + it.secondaryTotal() } ?: 0L

    /**
     * A session belongs to the local day it started on, even when it runs past midnight.
     */
    private fun day(s: UsageSession) = Instant.ofEpochMilli(s.startedAt).atZone(zone).toLocalDate()

    /**
     * Moves today back to Monday (a Monday stays), then shifts by whole weeks; e.g. on a
     * Wednesday, offset -1 gives the Monday nine days earlier.
     */
    private fun monday(offset: Int) =
        LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(offset.toLong())

    private fun state(all: List<UsageSession>, offset: Int, session: ConnectionStats): StatisticsUiState {
        val from = monday(offset)
        // Keeps sessions whose start day falls from that Monday up to, but not including, the next
        // Monday.
        return StatisticsUiState(all.filter { day(it) >= from && day(it) < from.plusWeeks(1) }, all, session, zone)
    }

    /**
     * Seven entries, Monday first; a day without sessions gets zero totals. Today's date is read
     * again at each recomputation.
     */
    private fun entries(all: List<UsageSession>, offset: Int): List<UsageEntry> = List(7) { i ->
        val d = monday(offset).plusDays(i.toLong())
        val sessions = all.filter { day(it) == d }
        UsageEntry(d, sessions.sumOf { it.downloadBytes }, sessions.sumOf { it.uploadBytes })
    }
}
