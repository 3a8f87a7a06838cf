package com.dradavia.coodiag.ui.screens.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.report.ReportValueFormatter
import com.dradavia.coodiag.core.vehicle.VehicleDisplayNameResolver
import java.util.Locale
import unnamed.ey0
import unnamed.iu
import unnamed.k11
import unnamed.yo0

private val QdtRed = Color(4291362834L)
private val TextBlack = Color(4278519045L)
internal val TextGrey = Color(4285493103L)
private val ConnectedGreen = Color(4279798318L)
internal val AppFont = ey0.a

@Composable
private fun ManufacturerVehicleSection(data: ManufacturerVehicleData,
                               isEnglish: Boolean) {
    // Locale.US keeps the uppercase title the same on every device locale. A blank provider falls
    // back to "OEM". The source row below still shows the raw provider.
    val provider = data.provider.trim().uppercase(Locale.US)
    val title = (if (provider.isBlank()) "OEM" else provider) +
        (if (isEnglish) " VIN LOOKUP / MANUFACTURER DATA" else " VIN-ABFRAGE / HERSTELLERDATEN")

    SectionTitle(title)
    ReportRow(if (isEnglish) "SOURCE" else "QUELLE", data.provider)
    ReportRow(if (isEnglish) "LOOKUP STATUS" else "ABFRAGESTATUS", data.status.name)
    ReportRow("VIN", data.vin)
    ReportRow(if (isEnglish) "VEHICLE" else "FAHRZEUG", VehicleDisplayNameResolver.manufacturerVehicleName(data))
    // A null model year becomes an empty string, so ReportRow skips the row.
    ReportRow(if (isEnglish) "MODEL YEAR" else "MODELLJAHR", data.modelYear?.toString().orEmpty())
    ReportRow(
        label = if (isEnglish) "OPEN RECALL / SAFETY WARNING" else "OFFENER RÜCKRUF / SICHERHEITSWARNUNG",
        value = when (data.recallActive) {
            true -> if (isEnglish) "YES" else "JA"
            false -> if (isEnglish) "NO" else "NEIN"
            // A null means the lookup gave no recall flag, which is kept apart from a plain "no".
            null -> if (isEnglish) "NOT PROVIDED" else "NICHT GELIEFERT"
        }
    )
    // Messages go one per line, so any joined text uses the stacked layout. An empty list gives an
    // empty string, and the row is dropped.
    ReportRow(if (isEnglish) "MANUFACTURER MESSAGE" else "HERSTELLERMELDUNG", data.messages.joinToString("\n"))
    ReportRow(if (isEnglish) "LOOKUP TIME" else "ABFRAGEZEIT", formatManufacturerLookupTime(data.completedAtEpochMs))
    ReportRow(if (isEnglish) "LOOKUP ATTEMPTS" else "ABFRAGEVERSUCHE", data.attempts.toString())
    // The local copy lets the null check narrow the type for the call below.
    val httpStatus = data.httpStatus
    if (httpStatus != null) {
        ReportRow("HTTP", httpStatus.toString())
    }
    // This row shows only when the error text is not blank.
    ReportRow(if (isEnglish) "LOOKUP ERROR" else "ABFRAGEFEHLER", data.errorMessage)

    if (data.services.isNotEmpty()) {
        Spacer(Modifier.height(14.dp))
        Text(
            text = if (isEnglish) "SERVICE HISTORY" else "SERVICEHISTORIE",
            color = TextGrey,
            fontSize = 12.sp,
            fontWeight = iu.g,
            fontFamily = AppFont
        )
        // Each service adds four rows, numbered from 1. A blank field hides only its own row.
        data.services.forEachIndexed { index, service ->
            val number = index + 1
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– DATE" else "– DATUM"}",
                service.date
            )
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– ACTION" else "– ART"}",
                service.action
            )

            val displayMileage = ReportValueFormatter.manufacturerServiceMeter(
                service.mileage,
                isEnglish
            )
            ReportRow(
                label = "SERVICE $number ${if (isEnglish) "– METER (H/KM)" else "– STAND (STD./KM)"}",
                value = displayMileage
            )
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– DEALER / WORKSHOP" else "– HÄNDLER / WERKSTATT"}",
                service.dealer
            )
        }
    }
}

@Composable
private fun Mode09RawResponsesSection(
    messages: List<String>
) {
    SectionTitle("RAW DATA (M-09)")
    // An empty list still gets a status row, so the section is never just a bare title.
    if (messages.isEmpty()) {
        ReportRow("STATUS", "No raw Mode 09 responses stored")
        return
    }
    messages.forEachIndexed { index, message ->
        DetailReportRow("M-09 raw ${index + 1}", message)
    }
}

@Composable
private fun MonitorStatusSection(
    status: ObdMonitorStatus
) {
    SectionTitle(stringResource(R.string.obd_status))
    // When status is unavailable, one row replaces the MIL, DTC count and monitor rows.
    if (!status.available) {
        ReportRow(stringResource(R.string.obd_monitor_status), stringResource(R.string.not_available))
        return
    }
    val milLabel = stringResource(R.string.obd_mil_status)
    val mil = if (status.milOn) stringResource(R.string.obd_mil_on) else stringResource(R.string.obd_mil_off)
    StatusReportRow(
        milLabel,
        mil,
        if (status.milOn) QdtRed else ConnectedGreen
    )
    StatusReportRow(
        stringResource(R.string.obd_stored_dtc_count),
        status.dtcCount.toString(),
        TextBlack
    )
    // Unsupported monitors are left out. Complete monitors show green and incomplete ones red.
    status.monitors.filter { it.supported }.forEach { monitor ->
        val readiness = if (monitor.complete) stringResource(R.string.obd_ready) else stringResource(R.string.obd_not_ready)
        StatusReportRow(
            monitor.name.uppercase(),
            readiness,
            if (monitor.complete) ConnectedGreen else QdtRed
        )
    }
}

@Composable
private fun PreparedSpecialValuesSection(
    groups: List<ReportSpecialGroupPresentation>,
    isEnglish: Boolean,
    profileId: EcuFamilyId?,
    familyName: String
) {
    SectionTitle(ecuSpecialReportTitle(profileId, familyName, isEnglish))
    // Each group title is drawn in red above its own value rows.
    groups.forEach { group ->
        Text(
            text = group.title,
            color = QdtRed,
            fontSize = 13.sp,
            fontWeight = iu.g,
            fontFamily = AppFont,
            modifier = k11.O(Modifier, 12.0f, 4.0f, 5)
        )
        group.values.forEach { value ->
            DetailReportRow(value.title, value.value)
        }
    }
}

@Composable
private fun ReportRow(label: String,
                                   value: String
) {
    // Rows without a value are not shown.
    if (value.isBlank()) return

    val cleanLabel = ReportValueFormatter.cleanLabel(label)
    val cleanDisplayValue = ReportValueFormatter.cleanDisplayText(value)

    // Short single-line pairs share one line; longer ones put the value below the label.
    val compactRow = !cleanDisplayValue.contains("\n") && cleanDisplayValue.length <= 28 && cleanLabel.length <= 24

    // Worked example: a 28-character single-line value with a 24-character label shares one line.
    // A 29th character, or any newline, moves the value below the label.
    if (compactRow) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = cleanLabel,
                color = TextGrey,
                fontSize = 11.sp,
                fontFamily = AppFont,
                modifier = k11.O(yo0.a(0.44f), 0.0f, 0.0f, 11)
            )

            Text(
                text = cleanDisplayValue,
                color = TextBlack,
                fontSize = 13.sp,
                fontFamily = AppFont,
                textAlign = TextAlign.End,
                modifier = yo0.a(0.56f)
            )
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp)
        ) {
            Text(
                text = cleanLabel,
                color = TextGrey,
                fontSize = 11.sp,
                fontWeight = iu.g,
                fontFamily = AppFont
            )

            Spacer(Modifier.height(4.dp))

            Text(
                text = cleanDisplayValue,
                color = TextBlack,
                fontSize = 13.sp,
                fontFamily = AppFont,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // The divider follows only rows that were drawn, because blank values return before this
    // point.
    DividerLine()
}
