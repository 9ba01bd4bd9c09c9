/*
 * Reads and writes the value held by Compose State and MutableState objects, one function per name
 * the settings screens use, each either returning state.value or assigning it with no check or
 * conversion. Reading through any of them inside a composable subscribes that composable to the
 * state, and writing through a MutableState makes those readers recompose. Functions with the same
 * signature behave identically, whatever their names say.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.DNSType
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig

// Reads and writes of plain state values, under the names the settings pieces call them by.

fun readReady(state: State<Boolean>): Boolean = state.value
/**
 * Each flag reader returns the held Boolean as is; a read during composition makes the caller
 * recompose when the flag changes.
 */
fun isFullResetPending(state: State<Boolean>): Boolean = state.value
fun isPremiumSettingEnabledDns(state: State<Boolean>): Boolean = state.value
fun isPaused(state: State<Boolean>): Boolean = state.value
fun isMtuOverride(state: State<Boolean>): Boolean = state.value
fun isBootStart(state: State<Boolean>): Boolean = state.value
fun isAdvancedOpen(state: State<Boolean>): Boolean = state.value
fun isSelected(state: State<Boolean>): Boolean = state.value
fun isThemeDark(state: State<Boolean>): Boolean = state.value
fun isProviderEnabled(state: State<Boolean>): Boolean = state.value
fun isUserLocked(state: State<Boolean>): Boolean = state.value
fun isTrafficVisible(state: State<Boolean>): Boolean = state.value
fun isDeleteConfirmed(state: State<Boolean>): Boolean = state.value
fun isEnabled(state: State<Boolean>): Boolean = state.value
fun readFlagState(state: State<Boolean>): Boolean = state.value
fun getEnabledFlag(state: State<Boolean>): Boolean = state.value
fun getRuleFlag(state: State<Boolean>): Boolean = state.value
fun getRuleEnabled(state: State<Boolean>): Boolean = state.value
fun readIsChecked(state: State<Boolean>): Boolean = state.value
fun readFlag(state: State<Boolean>): Boolean = state.value
/**
 * The extension readers return the same value as the plain ones; isStateTrue requires a
 * MutableState although it only reads.
 */
fun State<Boolean>.isConnected(): Boolean = value
fun MutableState<Boolean>.isStateTrue(): Boolean = value

/**
 * Every flag writer stores exactly the value passed and never looks at or flips the current one,
 * so markTrue, openDialog, dismiss and toggleFlag can each write true or false.
 */
fun setEnabledFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setSelectedFlagAlt(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setRuleEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun updateFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setToggle(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun markTrue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun openDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun toggleFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun markReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun dismiss(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun dismissMenu(menuOpen: MutableState<Boolean>, value: Boolean) { menuOpen.value = value }
/**
 * setBooleanFlag and setBooleanFlagValue are the same assignment as setSelected, written as
 * extensions.
 */
fun MutableState<Boolean>.setSelected(selected: Boolean) { value = selected }
fun MutableState<Boolean>.setBooleanFlag(flag: Boolean) { value = flag }
fun MutableState<Boolean>.setBooleanFlagValue(flag: Boolean) { value = flag }

/**
 * Text readers return the held string untouched, with no trimming.
 */
fun getTunnelName(state: State<String>): String = state.value
fun readText(state: State<String>): String = state.value
fun readProxyName(state: State<String>): String = state.value
fun getPrefixText(state: State<String>): String = state.value
fun getSuffixText(state: State<String>): String = state.value
fun getNameText(state: State<String>): String = state.value
fun getDescriptionText(state: State<String>): String = state.value
fun getNotesText(state: State<String>): String = state.value
fun getHeaderText(state: State<String>): String = state.value
fun getExtraText(state: State<String>): String = state.value
fun getAddressText(state: State<String>): String = state.value
fun getLabelText(state: State<String>): String = state.value
fun getIpRangeText(state: State<String>): String = state.value
fun getDomainListText(state: State<String>): String = state.value
fun getOptionalText(state: State<String>): String = state.value
fun readTextValue(state: State<String>): String = state.value
fun State<String>.getRegion(): String = value
fun State<String>.getEndpoint(): String = value
fun State<String>.getLabel(): String = value
/**
 * These two readers take a MutableState, so a read-only State cannot be passed to them.
 */
fun MutableState<String>.getSearchQueryValue(): String = value
fun MutableState<String>.getInputValue(): String = value

/** Reads any state; a text state gives its text, a state of unknown type its raw value. */
fun <T> getStringState(state: State<T>): T = state.value

/**
 * Text writers store the string as given, without trimming or validation, so an empty string or
 * one with spaces is kept exactly.
 */
fun setSuffixText(state: MutableState<String>, value: String) { state.value = value }
fun setStrategyText(state: MutableState<String>, value: String) { state.value = value }
fun setNameText(state: MutableState<String>, value: String) { state.value = value }
fun setNotesText(state: MutableState<String>, value: String) { state.value = value }
fun setDescriptionText(state: MutableState<String>, value: String) { state.value = value }
fun setExtraText(state: MutableState<String>, value: String) { state.value = value }
fun setPrefixText(state: MutableState<String>, value: String) { state.value = value }
fun setAddressText(state: MutableState<String>, value: String) { state.value = value }
fun setLabelText(state: MutableState<String>, value: String) { state.value = value }
fun setIpRangeText(state: MutableState<String>, value: String) { state.value = value }
fun setDomainListText(state: MutableState<String>, value: String) { state.value = value }
fun setOptionalText(state: MutableState<String>, value: String) { state.value = value }
fun setText(state: MutableState<String>, value: String) { state.value = value }
fun setSummary(state: MutableState<String>, value: String) { state.value = value }
fun setDraft(state: MutableState<String>, value: String) { state.value = value }
fun writeTextValue(state: MutableState<String>, value: String) { state.value = value }
fun updateNameField(state: MutableState<String>, value: String) { state.value = value }
fun updateLinkField(state: MutableState<String>, value: String) { state.value = value }
fun MutableState<String>.setSearchQuery(query: String) { value = query }

/** Writes a mode name; null clears it (the state holds an empty text then). */
fun setHeaderText(state: MutableState<String>, value: String?) { state.value = value.orEmpty() }

/** The nullable form of `updateText(MutableState<String>, String)` (RenameServerTextField.kt). */
fun updateText(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Primary and secondary DNS types live in separate states; writing one never touches the other.
 */
fun getDnsType(state: State<DNSType>): DNSType = state.value
fun getSecondaryDnsType(state: State<DNSType>): DNSType = state.value
fun setDnsType(state: MutableState<DNSType>, value: DNSType) { state.value = value }
fun setSecondaryDnsType(state: MutableState<DNSType>, value: DNSType) { state.value = value }

fun getTimeout(state: State<Long>): Long = state.value
/**
 * The Long is stored without range checks, so zero or a negative timeout passes straight through.
 */
fun setTimeout(state: MutableState<Long>, value: Long) { state.value = value }

/**
 * Int readers return the held number with no bounds check against any page count or port range.
 */
fun getPageIndex(state: State<Int>): Int = state.value
fun getRetryCount(state: State<Int>): Int = state.value
fun getPortNumber(state: State<Int>): Int = state.value
fun MutableState<Int>.getCounterValue(): Int = value
/**
 * setCounter replaces the count with its argument; it does not add to the previous value.
 */
fun MutableState<Int>.setCounter(count: Int) { value = count }

fun readConfig(state: State<VLESSConfig?>): VLESSConfig? = state.value
/**
 * The config writers accept only a non-null VLESSConfig, so through them a config state can be
 * filled or replaced but never set back to null.
 */
fun writeConfig(state: MutableState<VLESSConfig?>, value: VLESSConfig) { state.value = value }
fun updateConfig(state: MutableState<VLESSConfig?>, value: VLESSConfig) { state.value = value }
fun updateEditState(state: MutableState<VLESSConfig?>, value: VLESSConfig) { state.value = value }
/**
 * JvmName keeps this extension from clashing with the top-level readConfig, since both compile to
 * a static method taking one State argument.
 */
@JvmName("readConfigOf")
fun State<VLESSConfig?>.readConfig(): VLESSConfig? = value
/**
 * unwrap gives the held subscription or null; loadSubscription, like the config writers, only
 * stores a non-null one.
 */
fun State<Subscription?>.unwrap(): Subscription? = value
fun loadSubscription(state: MutableState<Subscription?>, sub: Subscription) { state.value = sub }

fun readKeySet(state: State<Set<String>>): Set<String> = state.value
fun readTagSet(state: State<Set<String>>): Set<String> = state.value
fun readSelection(state: State<Set<String>>): Set<String> = state.value
fun readStringSet(state: State<Set<String>>): Set<String> = state.value
/**
 * Renamed on the JVM for the same clash as readConfigOf: this extension and readSelection(State)
 * share one compiled signature.
 */
@JvmName("readSelectionOf")
fun State<Set<String>>.readSelection(): Set<String> = value
fun State<Set<String>>.readTags(): Set<String> = value

/** The texts held by a list state; anything else (or a non-text entry) counts as no text. */
fun getAppPathList(state: State<*>): List<String> = (state.value as? List<*>)?.filterIsInstance<String>().orEmpty()
/**
 * The typed extension returns the list unchanged, while the State<*> form filters it: a state
 * holding listOf("a", 1) gives ["a"], and one holding a set or null gives an empty list. JvmName
 * separates the two, which erase to the same signature.
 */
@JvmName("appPathListOf")
fun State<List<String>>.getAppPathList(): List<String> = value

/** Shows [text] as the status line and ends the busy state; the text itself tells a failure apart. */
fun showStatus(message: MutableState<String?>, busy: MutableState<Boolean>, text: String, isError: Boolean = false) {
    // The text is shown even when empty, and busy is cleared on every call, whatever the other
    // arguments.
    message.value = text
    busy.value = false
}

/** Shows [text] and marks whether it reports an error. */
fun showMessage(message: MutableState<String>, isError: MutableState<Boolean>, text: String, error: Boolean = false) {
    // isError always receives error, which defaults to false, so a plain message call also clears
    // an earlier error mark.
    message.value = text
    isError.value = error
}
