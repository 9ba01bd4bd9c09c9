/*
 * Shows the Geo data part of the routing profile editor: two URL fields bound to caller-owned
 * state, a hint, and a status row with an action button. The row appears only when at least one
 * URL is non-blank, and it shows one of three states: a spinner while isLoading is true, a success
 * badge with an optional timestamp and a re-download button when isSaved is true, or a plain
 * download button otherwise. Both buttons launch the same coroutine in the caller's scope. It
 * raises isLoading, passes the current field values to repository.downloadGeoData, and clears
 * isLoading in finally. This composable never writes isSaved or lastUpdated.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ProfileController
import llc.itdev.incy.domain.model.RoutingProfile

/**
 * Содержимое секции Geo data в редакторе профиля маршрутизации.
 */
@Composable
fun LazyItemScope.GeoDataSectionContent(
    strings: AppStrings,
    colors: AppColors,
    geoIpUrl: MutableState<String>,
    geoSiteUrl: MutableState<String>,
    scope: CoroutineScope,
    profile: RoutingProfile,
    repository: ProfileController,
    isLoading: MutableState<Boolean>,
    isSaved: State<Boolean>,
    lastUpdated: State<Long?>,
) {
    // Раздельные поля GeoIP/GeoSite с кнопкой скачивания.
    EditorSection(title = "Geo data") {
        // Each keystroke is written straight into geoIpUrl, so a download started later uses
        // whatever the field holds at click time.
        EditorTextField("GeoIP URL", geoIpUrl.value, { geoIpUrl.value = it }, placeholder = "https://...geoip.dat")
        Spacer(modifier = Modifier.height(12.dp))
        EditorTextField("GeoSite URL", geoSiteUrl.value, { geoSiteUrl.value = it }, placeholder = "https://...geosite.dat")
        Spacer(
            modifier = Modifier.height(12.dp),
        )
        Text(
            text = strings.geoDataHint,
            color = colors.mutedText,
            fontSize = 12.sp,
        )
        // Кнопка скачивания — только когда хотя бы одно geo-поле не пустое.
        if (geoIpUrl.value.isNotBlank() || geoSiteUrl.value.isNotBlank()) {
            // This gap is inside the blank check, so the space under the hint only appears
            // together with the row.
            Spacer(modifier = Modifier.height(16.dp))
            // SpaceBetween puts the status block at the start and the button at the end; the
            // loading branch has a single child, so it sits at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Loading is checked before isSaved, so no button is shown while a download runs
                // and this row cannot start a second concurrent download.
                if (isLoading.value) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colors.accent,
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = strings.updatingText,
                            color = colors.bodyText,
                            fontSize = 13.sp,
                        )
                    }
                } else if (isSaved.value) {
                    // The Column stacks the success label above the optional timestamp line.
                    Column {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = colors.success,
                            )
                            Text(
                                text = strings.updatedText,
                                color = colors.success,
                                fontSize = 13.sp,
                            )
                        }
                        // This null check is what keeps the !! below from throwing when no update
                        // time is known.
                        if (lastUpdated.value != null) {
                            // The value is read as epoch milliseconds and formatted in the
                            // device's default locale and time zone as day.month.year with 24-hour
                            // time; a new formatter is built on each recomposition.
                            val updText = "Updated: ${
                                SimpleDateFormat(
                                    "dd.MM.yyyy HH:mm",
                                    Locale.getDefault(),
                                ).format(
                                    Date(lastUpdated.value!!),
                                )
                            }"
                            Text(
                                text = updText,
                                color = colors.mutedText,
                                fontSize = 11.sp,
                            )
                        }
                    }
                    // In the saved state this button re-runs the same download with the current
                    // URLs.
                    TextButton(
                        onClick = {
                            scope.launch {
                                // isLoading is set before the suspending call, so the next
                                // recomposition swaps the buttons for the spinner.
                                isLoading.value = true
                                try {
                                    repository.downloadGeoData(profile, geoIpUrl.value, geoSiteUrl.value)
                                } finally {
                                    // Resetting in finally restores the buttons even if the
                                    // download throws or the coroutine is cancelled; the exception
                                    // still propagates to the scope.
                                    isLoading.value = false
                                }
                            }
                        },
                    ) {
                        // profileLabelRowContent returns a composable lambda, and the trailing ()
                        // invokes it inside the button's content.
                        profileLabelRowContent(strings, colors)()
                    }
                } else {
                    // This branch covers the case where a URL is entered but isSaved is false.
                    TextButton(
                        onClick = {
                            scope.launch {
                                isLoading.value = true
                                try {
                                    repository.downloadGeoData(profile, geoIpUrl.value, geoSiteUrl.value)
                                } finally {
                                    isLoading.value = false
                                }
                            }
                        },
                    ) {
                        // Arguments here are (colors, strings), the reverse order of
                        // profileLabelRowContent above.
                        profileDownloadRowContent(colors, strings)()
                    }
                }
            }
        }
    }
}
