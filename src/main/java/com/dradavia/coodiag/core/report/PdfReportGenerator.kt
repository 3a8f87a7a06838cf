/*
 * Builds a multi-page PDF diagnostic report from one DiagnosticReportData snapshot, writes it into
 * the app cache directory and returns that file. One generate call holds all layout state in
 * locals: the open page, its canvas and a vertical cursor. Its nested helpers share that state.
 * Every drawing helper first calls ensureSpace, which finishes the current page and starts a new
 * one when the next block would pass the bottom limit. Sections are drawn in a fixed order:
 * vehicle/ECU summary, optional manufacturer data, DTCs, modules, DTC history, profile reasons,
 * special values, raw Mode 09 data, OBD status, freeze frame, optional raw log and session log.
 * Text is English when the first configured locale's language is "en" and German otherwise.
 */
package com.dradavia.coodiag.core.report

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cReportMapper
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.settings.SettingsStore
import com.dradavia.coodiag.core.vehicle.VehicleDisplayNameResolver
import com.dradavia.coodiag.core.vehicle.VehicleIdentityGuard
import com.dradavia.coodiag.core.vehicle.VehicleIdentityStatus
import com.dradavia.coodiag.core.vehicle.VinDecoder
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Declares no fields of its own, so each generate call builds its own document, page and cursor.
 */
object PdfReportGenerator {

    /**
     * Must run its steps in order: the first page is started before any drawing, the last page is
     * finished before writing, and the document is closed only after it has been written to the
     * file.
     */
    fun generate(
        context: Context,
        data: DiagnosticReportData
    ): File {
        // Of the loaded settings only includeRawLogInReport is read here; it gates the technical
        // special-value groups and the raw log section.
        val settings = SettingsStore.INSTANCE.load(context)

        // Only the exact language code "en" selects English; any other locale, such as "fr",
        // produces the German texts.
        val englishMode = context.resources.configuration.locales[0].language == "en"

        val pdfDocument = PdfDocument()

        var pageNumber = 0
        // PdfDocument measures pages in PostScript points (1/72 inch), so 595 x 842 is an A4 page.
        val pageWidth = 595
        val pageHeight = 842
        val marginLeft = 40f
        // X coordinate of the right edge; right-aligned paints draw values so they end here.
        val marginRight = 555f
        // Baseline of the footer; ensureSpace keeps content above contentBottom - 24 = 786.
        val contentBottom = 810f

        // Used for values that signal a problem or a good state (MIL, readiness monitors) and, in
        // red, for DTC codes.
        val alertRed = Color.rgb(201, 0, 18)
        val okGreen = Color.rgb(24, 138, 46)

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 20f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 13f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.RIGHT
        }

        val sectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 14f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = 9f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.LEFT
        }

        // Right alignment makes the x passed to drawText the end of the text, so values anchored
        // at marginRight line up flush right.
        val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 10f
            textAlign = Paint.Align.RIGHT
        }

        // Left-aligned and slightly smaller, for the continuation lines that wrappedRow indents
        // under its label.
        val wrappedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 9.5f
            textAlign = Paint.Align.LEFT
        }

        val warningDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = 9f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.LEFT
        }

        val warningCodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = alertRed
            textSize = 16f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.LEFT
        }

        val descriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 10f
            textAlign = Paint.Align.RIGHT
        }

        val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = 8f
            textAlign = Paint.Align.CENTER
        }

        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.LTGRAY
            strokeWidth = 1f
        }

        // Assigned only by startNewPage; any helper that draws before the first startNewPage call
        // throws UninitializedPropertyAccessException.
        lateinit var page: PdfDocument.Page
        lateinit var canvas: Canvas
        // Baseline y of the next thing to draw; every helper advances it after drawing, and
        // startNewPage resets it.
        var cursorY = 0f

        // Callers pass the German text first and the English text second; the englishMode
        // parameter shadows the outer value of the same name.
        fun tr(
            englishMode: Boolean,
            german: String,
            english: String
        ): String = if (englishMode) english else german

        // Maps the English profile-match reasons to German when German is active; unknown reasons
        // pass through unchanged. Prefix cases keep the text after the prefix, so "Init mode:
        // fast" becomes "Initialisierung: fast". The DTC clear case reads only the trailing flag,
        // case-insensitively: "DTC Clear allowed: TRUE" gives "JA", and any other value gives
        // "NEIN".
        fun localizedProfileReason(englishMode: Boolean, reason: String): String {
            if (englishMode) return reason

            return when {
                reason == "Live ISO14230 / KWP2000 K-Line ECU response confirmed" ->
                    "Live ISO14230 / KWP2000 K-Line ECU-Antwort bestätigt"

                reason.startsWith("Checksum-valid framed requests:") ->
                    "Prüfsummen-gültige KWP-Anfragen:" + reason.substringAfter("Checksum-valid framed requests:")

                reason.startsWith("Positive requests:") ->
                    "Positive Antworten auf:" + reason.substringAfter("Positive requests:")

                reason.startsWith("Init mode:") ->
                    "Initialisierung:" + reason.substringAfter("Init mode:")

                reason.startsWith("KWP target / source:") ->
                    "KWP Ziel / Quelle:" + reason.substringAfter("KWP target / source:")

                reason == "Keihin KRSZ V3 / V4 profile fully confirmed by D5 / F5 OEM" ->
                    "Keihin KRSZ V3 / V4 über OEM-Pfad D5 / F5 vollständig bestätigt"

                reason.startsWith("DTC Clear allowed:") -> {
                    val value = reason.substringAfter("DTC Clear allowed:").trim()
                    val allowed = value.equals("true", ignoreCase = true)
                    "DTC-Löschen freigegeben: " + (if (allowed) "JA" else "NEIN")
                }

                else -> reason
            }
        }

        // Normalizes spacing and spelling of technical terms before they are drawn.
        fun pdfClean(value: String): String {
            // The shared formatter runs both before and after the local rewrites, so these
            // rewrites work on already normalized text.
            val cleaned = ReportValueFormatter.cleanDisplayText(value)

            // Applied strictly in list order, and each entry sees the output of the entries before
            // it. The regex passes below run last and impose the final form of several terms. For
            // example, "ExtendedUDS" becomes "Extended-UDS" at the first matching entry, and the
            // later "ExtendedUDS" to "Extended UDS" entry then finds nothing to replace.
            val replacements = listOf(
                "MSE6-UDSDTC" to "MSE6 - UDS DTC",
                "MSE6 - UDSDTC" to "MSE6 - UDS DTC",
                "MSE6 UDS DTC" to "MSE6 - UDS DTC",
                "ExtendedUDS" to "Extended-UDS",
                "Extended UDS" to "Extended-UDS",
                "extendedUDS" to "Extended-UDS",
                "OBDDTC" to "OBD-DTC",
                "OBD DTC" to "OBD-DTC",
                "OBDfaults" to "OBD faults",
                "Noactive" to "No active",
                "09-08raw" to "09-08 raw",
                "0908data" to "0908 data",
                "low -Bank" to "low, Bank",
                "M3C HealthSummary" to "M3C Health Summary",
                "MSE6UDSDTC" to "MSE6 UDS DTC",
                "MSE6 UDSDTC" to "MSE6 UDS DTC",
                "extendedUDS" to "extended UDS",
                "shownas" to "shown as",
                "OBDemission" to "OBD emission",
                "thresholdBank" to "threshold Bank",
                "HighInput" to "High Input",
                "sensorrange" to "sensor range",
                "ExtendedUDS" to "Extended UDS",
                "extendeddiagnostic" to "extended diagnostic",
                "extended UDSmonitor" to "extended UDS monitor",
                "reportedas" to "reported as",
                "failedby" to "failed by",
                "asfailed" to "as failed",
                "andare" to "and are",
                "storedas" to "stored as",
                "OBD03" to "OBD 03",
                "0Astay" to "0A stay",
                "HealthSummary" to "Health Summary",
                "KWP 1AIdentification" to "KWP 1A Identification",
                "1AIdentification" to "1A Identification",
                "Mode 09Exhaustive" to "Mode 09 Exhaustive",
                "M3C OBD- Mode" to "M3C OBD Mode",
                "M3C OBD- Freeze" to "M3C OBD Freeze",
                "M3C OBD-DTC" to "M3C OBD DTC",
                "M3C OBDFreeze" to "M3C OBD Freeze",
                "M3C OBDDTC" to "M3C OBD DTC",
                "OBDFreeze" to "OBD Freeze",
                "OBDDTC" to "OBD DTC",
                "OBDstandardraw" to "OBD standard raw",
                "OBDstandard" to "OBD standard",
                "OBDRPM" to "OBD RPM",
                "OBDengine speed" to "OBD RPM",
                "KWP21 engine speedcandidate" to "KWP21 RPM candidate",
                "KWP21 speedcandidate" to "KWP21 speed candidate",
                "speedcandidate" to "speed candidate",
                "Injectiontime" to "Injection time",
                "Injectionactive" to "Injection active",
                "openloop" to "open loop",
                "Compare withOBDRPM" to "Compare with OBD RPM",
                "Compare withOBD" to "Compare with OBD",
                "unsupportedby" to "unsupported by",
                "onthis" to "on this",
                "invalidsentinel" to "invalid sentinel",
                "standardmap" to "standard map",
                "standardor" to "standard or",
                "disabledor" to "disabled or",
                "stoppedor" to "stopped or",
                "not supportedor nousable data" to "not supported or no usable data",
                "not supportedor no usable data" to "not supported or no usable data",
                "not supportedor" to "not supported or",
                "nousable" to "no usable",
                "no usabledata" to "no usable data",
                "NoDTC returned" to "No DTC returned",
                "NoDTC" to "No DTC",
                "No DTCreturned" to "No DTC returned",
                "SupportedPID" to "Supported PID",
                "SupportedMode" to "Supported Mode",
                "Statusmask" to "Status mask",
                "Nodecodable" to "No decodable",
                "not evaluatedas" to "not evaluated as",
                "not evaluatedduring" to "not evaluated during",
                "evaluatedduring" to "evaluated during",
                "not fittedcandidate" to "not fitted candidate",
                "fittedcandidate" to "fitted candidate",
                "Adaptationcounter" to "Adaptation counter",
                "adaptationcounter" to "adaptation counter",
                "sensor not evaluated(raw" to "sensor not evaluated (raw",
                "not active /invalid" to "not active / invalid"
            )

            var out = cleaned

            // With ignoreCase the match can be in any case, but the inserted text always uses the
            // replacement's exact casing, so "obddtc" also becomes "OBD-DTC".
            replacements.forEach { (old, new) -> out = out.replace(old, new, ignoreCase = true) }

            // Splits compact durations: "12h30min" becomes "12 h 30 min".
            out = out.replace(Regex("(?i)(\\d+)h(\\d+)min"), "$1 h $2 min")
            // Normalizes any spacing around the units to single spaces: "12 h30 min" also becomes
            // "12 h 30 min".
            out = out.replace(Regex("(?i)(\\d+)\\s*h\\s*(\\d+)\\s*min"), "$1 h $2 min")
            // Inserts a space between a digit and a following unit that ends at a word boundary:
            // "14V" becomes "14 V", and "850rpm" becomes "850 rpm". Because of (?i), lowercase "v"
            // also matches.
            out = out.replace(Regex("(?i)(\\d)(rpm|ms|V|°C|mbar|kPa|lambda)\\b"), "$1 $2")
            // Same rule for units that contain a slash, with the boundary after the last letter:
            // "60km/h" becomes "60 km/h".
            out = out.replace(Regex("(?i)(\\d)(mg/tdc|g/s|km/h)\\b"), "$1 $2")

            // Removes spaces around slashes inside known units; these replacements are
            // case-sensitive, except the last, which lowercases "Running / synchronized" in any
            // casing.
            out = out
                .replace("bit / s", "bit/s", ignoreCase = false)
                .replace("km / h", "km/h", ignoreCase = false)
                .replace("mg / tdc", "mg/tdc", ignoreCase = false)
                .replace("g / s", "g/s", ignoreCase = false)
                .replace("s / min", "s/min", ignoreCase = false)
                .replace("Running / synchronized", "running / synchronized", ignoreCase = true)

            // Whitespace-tolerant patterns map every spacing or hyphen variant of these terms onto
            // one canonical spelling, after the literal list has run.
            out = out.replace(Regex("(?i)MSE6\\s*-?\\s*UDS\\s*DTC"), "MSE6 - UDS DTC")
            out = out.replace(Regex("(?i)Extended\\s*-?\\s*UDS"), "Extended-UDS")
            out = out.replace(Regex("(?i)OBD\\s*-?\\s*DTC"), "OBD-DTC")
            out = out.replace(Regex("(?i)No\\s*active"), "No active")
            out = out.replace(Regex("(?i)OBD\\s*faults"), "OBD faults")
            out = out.replace(Regex("(?i)09-08\\s*raw"), "09-08 raw")

            out = out.trim()

            // Runs the shared formatter again on the rewritten text, so its normalization also
            // covers text the replacements produced.
            return ReportValueFormatter.cleanDisplayText(out)
        }

        // Wraps by character count rather than measured glyph width; 86 characters is the width
        // wrappedRow uses. Input "\n"-separated lines are wrapped one by one and kept in order.
        fun splitTextForPdf(
            value: String,
            maxChars: Int = 86
        ): List<String> {
            // Wraps one line at word boundaries; words longer than maxChars are chunked.
            fun wrapLine(originalLine: String): List<String> {
                // For maxChars 10, "alpha beta gamma" gives "alpha beta" (5 + 1 + 4 = 10 fits),
                // then "gamma" (10 + 1 + 5 > 10). A 25-character word is cut into chunks of 10, 10
                // and 5, after any partial line is flushed.
                val line = originalLine.trim()

                // An empty line inside multi-line text also returns here as one empty entry, so
                // blank lines in the input remain as blank wrapped lines.
                if (line.length <= maxChars) return listOf(line)

                val result = mutableListOf<String>()
                val current = StringBuilder()

                line.split(Regex("\\s+")).filter { it.isNotBlank() }.forEach { word ->
                    if (word.length > maxChars) {
                        if (current.isNotEmpty()) {
                            result.add(current.toString())
                            current.setLength(0)
                        }

                        result.addAll(word.chunked(maxChars))
                    } else if (current.isEmpty()) {
                        current.append(word)
                    } else if (current.length + 1 + word.length <= maxChars) {
                        current.append(' ').append(word)
                    } else {
                        result.add(current.toString())
                        current.setLength(0)
                        current.append(word)
                    }
                }

                if (current.isNotEmpty()) {
                    result.add(current.toString())
                }

                return result
            }

            // A blank value yields no lines at all; wrappedRow never reaches this case because it
            // substitutes "-" for blank values first.
            if (value.isBlank()) return emptyList()

            // Dropping "\r" makes CRLF text split into the same lines as LF text.
            return value
                .replace("\r", "")
                .split("\n")
                .flatMap { line -> wrapLine(line) }
        }

        // Finishes whatever page is currently open; it is called only right before startNewPage
        // and once before the document is written.
        fun finishPage() {
            pdfDocument.finishPage(page)
        }

        // Page numbers start at 1. Each page gets the title at y 52 and the footer at
        // contentBottom, and drawing resumes at y 92, below the title.
        fun startNewPage() {
            pageNumber++

            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
            page = pdfDocument.startPage(pageInfo)
            canvas = page.canvas

            canvas.drawText(
                if (englishMode) "DIAGNOSIS REPORT" else "DIAGNOSE REPORT",
                marginLeft,
                52f,
                titlePaint
            )

            // The footer is centred at x = 595 / 2 = 297.5 and repeats on every page.
            canvas.drawText(
                "www.diagnostics.example   |   www.ecu-tools.example",
                pageWidth / 2f,
                contentBottom,
                footerPaint
            )

            cursorY = 92f
        }

        // For example, with cursorY 770 and a needed height of 34, 804 > 786 starts a new page and
        // moves the cursor to 92. A block is never split here; wrappedRow also checks before each
        // line, so tall text continues on the next page.
        fun ensureSpace(neededHeight: Float) {
            if (cursorY + neededHeight > contentBottom - 24f) {
                finishPage()
                startNewPage()
            }
        }

        // Reserves 40 points but advances 36: 16 down to the title baseline, then 20 below it for
        // the first row.
        fun section(title: String) {
            ensureSpace(40f)

            cursorY += 16f
            canvas.drawText(pdfClean(title), marginLeft, cursorY, sectionPaint)
            cursorY += 20f
        }

        // A blank value draws nothing, so missing fields produce no row at all. Label and value
        // are cleaned and cut to 58 characters. The label is drawn left at marginLeft and the
        // value flush right at marginRight. The separator line sits 14 below the baseline, and the
        // next row starts 10 below that.
        fun row(
            label: String,
            value: String
        ) {
            if (value.isBlank()) return

            ensureSpace(34f)

            canvas.drawText(pdfClean(label).take(58), marginLeft, cursorY, labelPaint)
            canvas.drawText(pdfClean(value).take(58), marginRight, cursorY, valuePaint)

            cursorY += 14f
            canvas.drawLine(marginLeft, cursorY, marginRight, cursorY, linePaint)
            cursorY += 10f
        }

        // Same layout as row. The value paint is copied from valuePaint, so setting the color and
        // bold here leaves the shared paint untouched for later rows.
        fun coloredRow(
            label: String,
            value: String,
            valueColor: Int
        ) {
            if (value.isBlank()) return

            ensureSpace(34f)

            val colorPaint = Paint(valuePaint).apply {
                color = valueColor
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }

            canvas.drawText(pdfClean(label).take(58), marginLeft, cursorY, labelPaint)
            canvas.drawText(pdfClean(value).take(58), marginRight, cursorY, colorPaint)

            cursorY += 14f
            canvas.drawLine(marginLeft, cursorY, marginRight, cursorY, linePaint)
            cursorY += 10f
        }

        // Drawn whenever the label is non-blank, even when the value is empty, because "-" stands
        // in for a blank value. The first check reserves the label plus 13 points per line, which
        // keeps a short block on one page. The per-line check lets longer blocks continue on the
        // next page without repeating the label.
        fun wrappedRow(
            label: String,
            value: String
        ) {
            if (label.isBlank() && value.isBlank()) return

            val lines = splitTextForPdf(pdfClean(value.ifBlank { "-" }), 86)

            ensureSpace(30f + (lines.size * 13f))

            canvas.drawText(pdfClean(label).take(90), marginLeft, cursorY, labelPaint)
            cursorY += 13f

            lines.forEach { line ->
                ensureSpace(18f)

                // Each line is cleaned again and cut to 100 characters, since cleaning can
                // lengthen a line past the 86 characters used for wrapping.
                canvas.drawText(pdfClean(line).take(100), marginLeft + 10f, cursorY, wrappedTextPaint)
                cursorY += 12f
            }

            canvas.drawLine(marginLeft, cursorY, marginRight, cursorY, linePaint)
            cursorY += 10f
        }

        // The status label and code are drawn exactly as given, without pdfClean. The code goes 15
        // below the status line in large red, and the cleaned description is cut to 62 characters
        // and right-aligned 12 below it. The row advances 38 points in total but reserves 46.
        fun dtcRow(
            statusLabel: String,
            code: String,
            description: String
        ) {
            ensureSpace(46f)

            canvas.drawText(statusLabel, marginLeft, cursorY, warningDescriptionPaint)
            canvas.drawText(code, marginLeft, cursorY + 15f, warningCodePaint)
            canvas.drawText(pdfClean(description).take(62), marginRight, cursorY + 12f, descriptionPaint)

            cursorY += 28f
            canvas.drawLine(marginLeft, cursorY, marginRight, cursorY, linePaint)
            cursorY += 10f
        }

        // When monitor data is unavailable, the section shows a single "not available" row and
        // returns. Otherwise the MIL row is red when the MIL is on and green when off, and it is
        // followed by the stored DTC count. Only supported monitors are listed: READY in green
        // when complete, NOT READY in red otherwise.
        fun monitorStatusSection(monitorStatus: ObdMonitorStatus) {
            section(tr(englishMode, "OBD STATUS", "OBD STATUS"))

            if (!monitorStatus.available) {
                row(tr(englishMode, "MONITOR STATUS", "MONITOR STATUS"), tr(englishMode, "Nicht verfügbar", "Not available"))
                return
            }

            coloredRow(
                tr(englishMode, "MIL STATUS", "MIL STATUS"),
                if (monitorStatus.milOn) tr(englishMode, "AN", "ON") else tr(englishMode, "AUS", "OFF"),
                if (monitorStatus.milOn) alertRed else okGreen
            )

            row(tr(englishMode, "GESPEICHERTE DTC", "STORED DTC"), monitorStatus.dtcCount.toString())

            monitorStatus.monitors
                .filter { it.supported }
                .forEach { monitor ->
                    val label = monitor.name.uppercase()
                    val value = if (monitor.complete) tr(englishMode, "BEREIT", "READY") else tr(englishMode, "NICHT BEREIT", "NOT READY")
                    val color = if (monitor.complete) okGreen else alertRed

                    coloredRow(label, value, color)
                }
        }

        // Every diagnosis-derived value falls back to null or an empty list, so a report can still
        // be built without a diagnosis; the affected rows are then skipped.
        val vehicleInfo = data.diagnosis?.vehicleInfo

        val specialValues = data.diagnosis?.ecuSpecialValues ?: emptyList()

        val ecuProfileMatch = data.diagnosis?.ecuProfileMatch

        // Manufacturer data is used only when its VIN matches the diagnosed VIN, ignoring case.
        // Otherwise it is null, which omits the manufacturer section and gives the identity
        // assessment no manufacturer input.
        val manufacturerLookup = data.manufacturerVehicleData
            ?.takeIf { it.vin.equals(vehicleInfo?.vin.orEmpty(), ignoreCase = true) }

        val identityAssessment = VehicleIdentityGuard.INSTANCE.assess(
            vehicleInfo,
            ecuProfileMatch,
            manufacturerLookup
        )

        val verifiedEcuFamily = ecuProfileMatch?.familyId

        VehicleDisplayNameResolver.INSTANCE.resolve(
            manufacturerLookup,
            verifiedEcuFamily,
            ""
        )

        // The raw ECU name is shown only when the assessment allows it; CONFLICT and UNVERIFIED
        // show a status text instead, and any other case yields "", so the ECU NAME row is
        // skipped.
        val reportEcuName = when {
            identityAssessment.showRawEcuNameInSummary -> identityAssessment.rawEcuName
            identityAssessment.status == VehicleIdentityStatus.CONFLICT ->
                tr(
                    englishMode,
                    "Nicht verifiziert - Identitätskonflikt",
                    "Unverified - identity conflict"
                )

            identityAssessment.status == VehicleIdentityStatus.UNVERIFIED ->
                tr(
                    englishMode,
                    "Nicht verifizierter Mode-09-Wert",
                    "Unverified Mode 09 value"
                )

            else -> ""
        }

        // Covers all three statuses. The model year suffix appears only when a year is present, so
        // a year of 2020 appends " MY2020" and a null year appends nothing.
        val reportEcuNameWarning = when (identityAssessment.status) {
            VehicleIdentityStatus.CONFLICT -> tr(
                englishMode,
                "Die KTM-Herstellerabfrage identifiziert ${identityAssessment.manufacturerModelName}${identityAssessment.manufacturerModelYear?.let { " MY$it" }.orEmpty()}; der widersprüchliche rohe Mode-09-ECU-Name wird nicht als ECU-Familienidentität verwendet.",
                "KTM manufacturer data identifies ${identityAssessment.manufacturerModelName}${identityAssessment.manufacturerModelYear?.let { " MY$it" }.orEmpty()}; the raw Mode 09 ECU-name value is contradictory and is not used as an ECU-family identity."
            )

            VehicleIdentityStatus.UNVERIFIED -> tr(
                englishMode,
                "Der rohe Mode-09-ECU-Name wird weder durch das verifizierte ECU-Profil noch durch eine bestätigte Softwareidentität gestützt.",
                "The raw Mode 09 ECU-name value is not supported by the verified ECU profile or confirmed software identity."
            )

            VehicleIdentityStatus.CONSISTENT -> ""
        }

        // The VIN is decoded only when it is non-blank. A null vinInfo empties the WMI and brand
        // rows, so both are skipped, and it omits the motorcycle row.
        val vinInfo = vehicleInfo?.vin
            ?.takeIf { it.isNotBlank() }
            ?.let { VinDecoder.INSTANCE.decode(context, it) }

        // The first page must exist before the first section, since every helper draws on the
        // lateinit canvas.
        startNewPage()

        section(tr(englishMode, "FAHRZEUG / ECU", "VEHICLE / ECU"))
        row("VIN", vehicleInfo?.vin.orEmpty())
        // Exactly three dated buckets give one row per date; any other count falls back to the
        // single summarized operating-hours row.
        val buckets = ReportValueFormatter.summaryKeihinOperatingHourBuckets(specialValues, englishMode)
        if (buckets.size == 3) {
            buckets.forEach { (dateLabel, runningTimeValue) ->
                row(
                    "${tr(englishMode, "BETRIEBSSTUNDEN", "ENGINE OPERATING HOURS")} – $dateLabel",
                    runningTimeValue
                )
            }
        } else {
            row(
                tr(englishMode, "BETRIEBSSTUNDEN", "ENGINE OPERATING HOURS"),
                ReportValueFormatter.summaryOperatingHours(specialValues, englishMode)
            )
        }
        row("WMI", vinInfo?.wmi.orEmpty())
        // Blank parts are dropped and identical brand and manufacturer strings appear once, so "X"
        // and "X" become "X", while "X" and "Y" become "X / Y".
        row(
            tr(englishMode, "MARKE / GRUPPE / HERSTELLER", "BRAND / GROUP / MANUFACTURER"),
            listOfNotNull(vinInfo?.brandHint?.takeIf { it.isNotBlank() }, vinInfo?.manufacturer?.takeIf { it.isNotBlank() })
                .distinct()
                .joinToString(" / ")
        )

        if (vinInfo != null) {
            row(
                tr(englishMode, "MOTORRAD ERKANNT", "MOTORCYCLE DETECTED"),
                if (vinInfo.possibleMotorcycle) tr(englishMode, "JA", "YES") else tr(englishMode, "NEIN", "NO")
            )
        }
        row(tr(englishMode, "ECU FAMILIE", "ECU FAMILY"), ecuProfileMatch?.profileDisplayName.orEmpty())
        row(tr(englishMode, "ECU VARIANTE", "ECU VARIANT"), ecuProfileMatch?.variantDisplayName.orEmpty())
        // A confidence of 87 shows as "87%"; with no profile match the empty string skips the row.
        row(tr(englishMode, "PROFIL MATCH", "PROFILE MATCH"), ecuProfileMatch?.let { "${it.confidence}%" }.orEmpty())
        val catalogPrediction = data.ecuProfilePrediction
        // The catalog prediction rows, including the verification verdict, appear only when a
        // prediction is available.
        if (catalogPrediction.available) {
            row(
                tr(englishMode, "ERWARTETE ECU", "EXPECTED ECU"),
                catalogPrediction.expectedCatalogEcuTypes.joinToString(" / ")
            )
            row(
                tr(englishMode, "ERWARTETE PROFILFAMILIE", "EXPECTED PROFILE FAMILY"),
                catalogPrediction.expectedFamilyIds.joinToString(" / ") { it.displayName }
                    .ifBlank { tr(englishMode, "Kein implementiertes Profil", "No implemented profile") }
            )
            row(
                tr(englishMode, "PROGNOSEQUELLE", "PREDICTION SOURCE"),
                "${catalogPrediction.source.name} · ${catalogPrediction.confidence}%"
            )
            // A live match whose family the catalog expects is confirmed. A live match whose
            // family the catalog does not expect is confirmed with a deviation. No match, or no
            // profile at all, is reported as not confirmed.
            row(
                tr(englishMode, "PROFILVERIFIZIERUNG", "PROFILE VERIFICATION"),
                when {
                    ecuProfileMatch != null && ecuProfileMatch.matched &&
                        catalogPrediction.expects(ecuProfileMatch.familyId) ->
                        tr(englishMode, "LIVE BESTÄTIGT", "LIVE CONFIRMED")
                    ecuProfileMatch != null && ecuProfileMatch.matched ->
                        tr(englishMode, "LIVE BESTÄTIGT MIT KATALOGABWEICHUNG", "LIVE CONFIRMED WITH CATALOG DEVIATION")
                    else -> tr(
                        englishMode,
                        "NICHT LIVE BESTÄTIGT – FUNKTIONEN GESPERRT",
                        "NOT LIVE CONFIRMED - FUNCTIONS DISABLED"
                    )
                }
            )
        }
        row(tr(englishMode, "ECU NAME", "ECU NAME"), reportEcuName)

        // The identity status and its explanation are shown only when the assessment found a
        // conflict or an unverified name.
        if (identityAssessment.status != VehicleIdentityStatus.CONSISTENT) {
            row(
                tr(englishMode, "FAHRZEUGIDENTITÄT", "VEHICLE IDENTITY"),
                identityAssessment.status.name
            )
            row(
                tr(englishMode, "IDENTITÄTSHINWEIS", "IDENTITY NOTE"),
                reportEcuNameWarning
            )
        }
        row(tr(englishMode, "CALIBRATION", "CALIBRATION"), vehicleInfo?.calibrationIds?.joinToString(", ").orEmpty())
        row("CVN", vehicleInfo?.cvns?.joinToString(", ").orEmpty())
        row(tr(englishMode, "ECU TEILENUMMER", "ECU PART NUMBER"), ReportValueFormatter.summaryEcuPartNumber(specialValues))
        row(tr(englishMode, "SOFTWARE-ID", "SOFTWARE ID"), ReportValueFormatter.summarySoftwareId(specialValues))
        // Looked up by key in the special values; like every row, a blank result skips the row.
        row(tr(englishMode, "SOFTWARE-FAMILIE", "SOFTWARE FAMILY"), PdfReportGeneratorKt.findSpecialValue(specialValues, "kwp_1a_sw_family"))
        row(tr(englishMode, "KALIBRIERBLOCK", "CALIBRATION BLOCK"), ReportValueFormatter.summaryCalibrationBlock(specialValues))
        row(tr(englishMode, "HARDWARE-NUMMER", "HARDWARE NUMBER"), ReportValueFormatter.summaryHardwareNumber(specialValues))
        row(tr(englishMode, "LIEFERANT", "SUPPLIER"), PdfReportGeneratorKt.findSpecialValue(specialValues, "kwp_1a_supplier"))
        row(tr(englishMode, "BOOT-ID", "BOOT ID"), ReportValueFormatter.summaryBootId(specialValues))
        row(tr(englishMode, "APPLICATION-ID", "APPLICATION ID"), ReportValueFormatter.summaryApplicationId(specialValues))
        row(tr(englishMode, "PROGRAMMIERDATUM", "PROGRAMMING DATE"), ReportValueFormatter.summaryProgrammingDate(specialValues))
        row(tr(englishMode, "WERKSTATTCODE", "WORKSHOP CODE"), ReportValueFormatter.summaryWorkshopCode(specialValues))
        row(tr(englishMode, "APPLICATION-PRÜFSUMME", "APPLICATION CHECKSUM"), ReportValueFormatter.summaryApplicationChecksum(specialValues))
        row(tr(englishMode, "KALIBRIERUNGS-PRÜFSUMME / CVN", "CALIBRATION CHECKSUM / CVN"), ReportValueFormatter.summaryCalibrationChecksum(specialValues))
        row(tr(englishMode, "BOOTLOADER-PRÜFSUMME", "BOOTLOADER CHECKSUM"), ReportValueFormatter.summaryBootloaderChecksum(specialValues))
        row(tr(englishMode, "DATASET-DATUM", "DATASET DATE"), PdfReportGeneratorKt.findSpecialValue(specialValues, "kwp_1a_dataset_date"))
        row(tr(englishMode, "VARIANTENCODIERUNG", "VARIANT CODING"), ReportValueFormatter.summaryVariantCoding(specialValues, englishMode))
        row(tr(englishMode, "BATTERIESPANNUNG", "BATTERY VOLTAGE"), ReportValueFormatter.summaryBatteryVoltage(specialValues))
        // Without a diagnosis a default-constructed ObdMonitorStatus is summarized.
        row(tr(englishMode, "MIL STATUS", "MIL STATUS"), ReportValueFormatter.summaryMilStatus(data.diagnosis?.monitorStatus ?: ObdMonitorStatus(), englishMode))
        row(tr(englishMode, "KÜHLMITTELTEMPERATUR", "COOLANT TEMPERATURE"), ReportValueFormatter.summaryCoolantTemperature(specialValues))
        row("TPS", ReportValueFormatter.summaryTps(specialValues))
        row(tr(englishMode, "TRANSPORT-BITS", "TRANSPORT BITS"), ReportValueFormatter.summaryTransportBits(specialValues))
        row("MODE 09 SUPPORT", vehicleInfo?.supportedInfoTypes?.joinToString(", ").orEmpty())

        // This whole section is drawn only when the VIN-matched manufacturer lookup exists.
        manufacturerLookup?.let { lookup ->
            section(tr(englishMode, "HERSTELLERDATEN", "MANUFACTURER DATA"))
            row(tr(englishMode, "QUELLE", "SOURCE"), lookup.provider)
            row(tr(englishMode, "ABFRAGESTATUS", "LOOKUP STATUS"), lookup.status.name)
            row("VIN", lookup.vin)
            row(tr(englishMode, "FAHRZEUG", "VEHICLE"), VehicleDisplayNameResolver.INSTANCE.manufacturerVehicleName(lookup))
            row(tr(englishMode, "MODELLJAHR", "MODEL YEAR"), lookup.modelYear?.toString().orEmpty())
            // The recall flag has three states: null means the source did not provide it, which is
            // different from NO.
            row(
                tr(englishMode, "OFFENER RÜCKRUF / SICHERHEITSWARNUNG", "OPEN RECALL / SAFETY WARNING"),
                when (lookup.recallActive) {
                    true -> tr(englishMode, "JA", "YES")
                    false -> tr(englishMode, "NEIN", "NO")
                    null -> tr(englishMode, "NICHT GELIEFERT", "NOT PROVIDED")
                }
            )
            wrappedRow(
                tr(englishMode, "HERSTELLERMELDUNG", "MANUFACTURER MESSAGE"),
                lookup.messages.joinToString(" | ")
            )
            // Formatted in the device's default locale and time zone; a timestamp of 0 or less
            // gives "", so the row is skipped.
            row(
                tr(englishMode, "ABFRAGEZEIT", "LOOKUP TIME"),
                if (lookup.completedAtEpochMs > 0L) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(Date(lookup.completedAtEpochMs))
                } else {
                    ""
                }
            )
            // Always drawn, even for 0 attempts, because the number's text is never blank.
            row(tr(englishMode, "ABFRAGEVERSUCHE", "LOOKUP ATTEMPTS"), lookup.attempts.toString())

            lookup.httpStatus?.let {
                row("HTTP", it.toString())
            }

            if (lookup.errorMessage.isNotBlank()) {
                wrappedRow(
                    tr(englishMode, "ABFRAGEFEHLER", "LOOKUP ERROR"),
                    lookup.errorMessage
                )
            }

            // A count row comes first, then four rows per entry numbered from 1. Blank dates or
            // meters are skipped, but the action and dealer rows still appear with "-" because
            // wrappedRow draws any non-blank label.
            if (lookup.services.isNotEmpty()) {
                wrappedRow(
                    tr(englishMode, "SERVICEHISTORIE", "SERVICE HISTORY"),
                    if (lookup.services.size == 1) {
                        tr(englishMode, "1 Eintrag", "1 entry")
                    } else {
                        tr(englishMode, "${lookup.services.size} Einträge", "${lookup.services.size} entries")
                    }
                )

                lookup.services.forEachIndexed { index, serviceEntry ->
                    val serviceNumber = index + 1
                    row(
                        tr(
                            englishMode,
                            "SERVICE $serviceNumber – DATUM",
                            "SERVICE $serviceNumber – DATE"
                        ),
                        serviceEntry.date
                    )
                    wrappedRow(
                        tr(
                            englishMode,
                            "SERVICE $serviceNumber – ART",
                            "SERVICE $serviceNumber – ACTION"
                        ),
                        serviceEntry.action
                    )
                    row(
                        tr(
                            englishMode,
                            "SERVICE $serviceNumber – STAND (STD./KM)",
                            "SERVICE $serviceNumber – METER (H/KM)"
                        ),
                        ReportValueFormatter.manufacturerServiceMeter(serviceEntry.mileage, englishMode)
                    )
                    wrappedRow(
                        tr(
                            englishMode,
                            "SERVICE $serviceNumber – HÄNDLER / WERKSTATT",
                            "SERVICE $serviceNumber – DEALER / WORKSHOP"
                        ),
                        serviceEntry.dealer
                    )
                }
            }
        }

        val storedDtcs = data.diagnosis?.storedDtcs ?: emptyList()
        val pendingDtcAlerts = data.diagnosis?.pendingDtcs ?: emptyList()
        val permanentDtcAlerts = data.diagnosis?.permanentDtcs ?: emptyList()
        val moduleResults = data.diagnosis?.moduleDtcResults ?: emptyList()

        // The DTC section header is always drawn, even when a status row is all it contains.
        section("DTC")

        val genericDtcsForReport = storedDtcs + pendingDtcAlerts + permanentDtcAlerts
        // The generic stored, pending and permanent codes are passed as a set, so duplicates among
        // them count once.
        val profileDtcsForReport = ProfileDtcSummaryExtractor.activeProfileDtcs(
            specialValues,
            genericDtcsForReport.toSet()
        )

        // The "no fault codes" row appears only when all five sources are empty. Module DTCs count
        // here even though they are listed in their own section.
        val hasAnyDtcForReport =
            storedDtcs.isNotEmpty() ||
                    pendingDtcAlerts.isNotEmpty() ||
                    permanentDtcAlerts.isNotEmpty() ||
                    profileDtcsForReport.isNotEmpty() ||
                    moduleResults.any { it.dtcs.isNotEmpty() }

        if (!hasAnyDtcForReport) {
            row(
                tr(englishMode, "STATUS", "STATUS"),
                tr(englishMode, "Keine Fehlercodes vorhanden", "No fault codes found")
            )
        } else {
            // Each code is resolved to a name in the active language, falling back to the other
            // language's name when that one is blank.
            storedDtcs.forEach { code ->
                val dtcData = DtcResolver.INSTANCE.resolve(context, code)
                val label = "STORED"
                val nameValue = (if (englishMode) dtcData.nameEn else dtcData.nameDe)
                    .ifBlank {
                        if (englishMode) dtcData.nameDe else dtcData.nameEn
                    }

                dtcRow(
                    label,
                    dtcData.code,
                    nameValue
                )
            }

            pendingDtcAlerts.forEach { code ->
                val dtcData = DtcResolver.INSTANCE.resolve(context, code)
                // This label, like PERMANENT below, is the same text in both languages.
                val label = if (englishMode) "PENDING" else "PENDING"
                val nameValue = (if (englishMode) dtcData.nameEn else dtcData.nameDe)
                    .ifBlank {
                        if (englishMode) dtcData.nameDe else dtcData.nameEn
                    }

                dtcRow(
                    label,
                    dtcData.code,
                    nameValue
                )
            }

            permanentDtcAlerts.forEach { code ->
                val dtcData = DtcResolver.INSTANCE.resolve(context, code)
                val label = if (englishMode) "PERMANENT" else "PERMANENT"
                val nameValue = (if (englishMode) dtcData.nameEn else dtcData.nameDe)
                    .ifBlank {
                        if (englishMode) dtcData.nameDe else dtcData.nameEn
                    }

                dtcRow(
                    label,
                    dtcData.code,
                    nameValue
                )
            }

            // Profile DTCs come already summarized, so their status and code are drawn as they
            // are, without resolving them.
            profileDtcsForReport.forEach { summary ->
                dtcRow(
                    summary.status,
                    summary.code,
                    summary.description
                )
            }
        }

        // A module with no DTCs still gets one "No DTC" row, so every queried module appears in
        // this section.
        if (moduleResults.isNotEmpty()) {
            section(tr(englishMode, "MODULE / STEUERGERÄTE", "MODULES / CONTROL UNITS"))

            moduleResults.forEach { module ->
                if (module.dtcs.isEmpty()) {
                    row(
                        "UDS ${module.addressLabel}",
                        tr(englishMode, "Keine DTC", "No DTC")
                    )
                } else {
                    module.dtcs.forEach { dtc ->
                        // Only the 0x7E0 request id is resolved with the full definition set.
                        val dtcData = if (module.requestId == 0x07E0) {
                            DtcResolver.INSTANCE.resolve(context, dtc.baseCode)
                        } else {
                            DtcResolver.INSTANCE.resolveGenericOnly(context, dtc.baseCode)
                        }

                        val nameValue = (if (englishMode) dtcData.nameEn else dtcData.nameDe)
                            .ifBlank {
                                if (englishMode) dtcData.nameDe else dtcData.nameEn
                            }

                        // When no status labels are active, the raw status byte is shown as two
                        // uppercase hex digits: 8 gives "0x08", and 175 gives "0xAF".
                        val statusValue = dtc.activeStatusLabels()
                            .joinToString(", ")
                            .ifBlank {
                                "0x" + dtc.statusByte.toString(16)
                                    .padStart(2, '0')
                                    .uppercase()
                            }

                        dtcRow(
                            "UDS ${module.addressLabel} · $statusValue",
                            dtc.displayCode,
                            nameValue
                        )
                    }
                }
            }
        }

        val initialStoredDtcs = data.initialDiagnosis?.storedDtcs ?: emptyList()
        val initialPendingDtcs = data.initialDiagnosis?.pendingDtcs ?: emptyList()
        val initialPermanentDtcs = data.initialDiagnosis?.permanentDtcs ?: emptyList()

        // distinct removes a code listed in more than one category. The comparison below is list
        // equality, so a change in order alone also counts as a difference.
        val initialDtcs = (initialStoredDtcs + initialPendingDtcs + initialPermanentDtcs).distinct()
        val currentDtcs = (storedDtcs + pendingDtcAlerts + permanentDtcAlerts).distinct()
        // Clear events are found by substring, in either the German or English log wording,
        // ignoring case.
        val clearEvents = data.sessionLog.filter { entry ->
            entry.contains("DTC löschen", ignoreCase = true) ||
                    entry.contains("DTC clear", ignoreCase = true)
        }

        // History is shown when the first diagnosis had codes, when a clear was logged, or when a
        // later DTC read exists and its codes differ; for example, initial [P0100] and current []
        // after a clear.
        if (initialDtcs.isNotEmpty() || clearEvents.isNotEmpty() || (data.latestDtcDiagnosis != null && initialDtcs != currentDtcs)) {
            section(tr(englishMode, "DTC VERLAUF", "DTC HISTORY"))

            // The time is the text before the first " - " in the first log entry that marks the
            // quick diagnosis start; when there is no such entry it is empty and filtered out
            // below.
            val initialTime = data.sessionLog
                .firstOrNull { entry -> entry.contains("Schnelldiagnose gestartet", ignoreCase = true) }
                ?.substringBefore(" - ")
                .orEmpty()

            // Gives, for example, "10:15:02 · P0100, P0200"; with no time and no codes it gives
            // just "0 DTC".
            wrappedRow(
                tr(englishMode, "ERSTDIAGNOSE", "INITIAL DIAGNOSIS"),
                listOf(
                    initialTime,
                    if (initialDtcs.isEmpty()) tr(englishMode, "0 DTC", "0 DTC") else initialDtcs.joinToString(", ")
                ).filter { it.isNotBlank() }.joinToString(" · ")
            )

            initialDtcs.forEach { code ->
                val dtcData = DtcResolver.INSTANCE.resolve(context, code)
                dtcRow(
                    tr(englishMode, "ERSTDIAGNOSE", "INITIAL"),
                    dtcData.code,
                    (if (englishMode) dtcData.nameEn else dtcData.nameDe)
                        .ifBlank {
                            if (englishMode) dtcData.nameDe else dtcData.nameEn
                        }
                )
            }

            // Each clear event is its own row, numbered from 1, and shows the full log entry text.
            clearEvents.forEachIndexed { index, entry ->
                wrappedRow(
                    tr(englishMode, "LÖSCHVORGANG ${index + 1}", "CLEAR EVENT ${index + 1}"),
                    entry
                )
            }

            wrappedRow(
                tr(englishMode, "AKTUELLER FEHLERSPEICHER", "CURRENT FAULT MEMORY"),
                if (currentDtcs.isEmpty()) {
                    tr(englishMode, "0 DTC – keine Fehlercodes gespeichert", "0 DTC – no fault codes stored")
                } else {
                    currentDtcs.joinToString(", ")
                }
            )
        }

        // Each reason gets one numbered row, in German when German is active.
        val profileReasons = ecuProfileMatch?.reasons ?: emptyList()

        if (profileReasons.isNotEmpty()) {
            section(tr(englishMode, "ECU PROFIL ERKENNUNG", "ECU PROFILE MATCH"))

            profileReasons.forEachIndexed { index, reason ->
                row(
                    tr(englishMode, "MATCH GRUND ${index + 1}", "MATCH REASON ${index + 1}"),
                    localizedProfileReason(englishMode, reason)
                )
            }
        }

        // The section title comes from the matched family and variant, either of which may be
        // null.
        if (specialValues.isNotEmpty()) {
            section(
                PdfReportGeneratorKt.ecuSpecialReportTitle(
                    ecuProfileMatch?.familyId,
                    ecuProfileMatch?.variantDisplayName,
                    englishMode
                )
            )

            // Only values flagged for the report are shown, and technical definition groups are
            // hidden unless the raw-log setting is on.
            val visibleSpecialValues = specialValues
                .filter { it.report }
                .filter { settings.includeRawLogInReport || !M3cReportMapper.INSTANCE.isTechnicalDefinitionGroup(it.group) }

            // Values with a blank group go into "M3C". Groups are sorted by their raw key in
            // case-sensitive string order, and groupBy keeps the original order of values within
            // each group.
            visibleSpecialValues
                .groupBy { it.group.ifBlank { "M3C" } }
                .toList()
                .sortedBy { (group, _) -> group }
                .forEach { (group, values) ->
                    wrappedRow(
                        label = tr(englishMode, "GRUPPE", "GROUP"),
                        value = PdfReportGeneratorKt.displaySpecialGroupName(group)
                    )
                    // Label fallback chain: name in the active language, then the other language,
                    // then the raw key.
                    values.forEach { value ->
                        wrappedRow(
                            label = if (englishMode) {
                                value.nameEn.ifBlank { value.nameDe.ifBlank { value.key } }
                            } else {
                                value.nameDe.ifBlank { value.nameEn.ifBlank { value.key } }
                            },
                            value = pdfClean(ReportValueFormatter.specialValueDetail(value, englishMode))
                        )
                    }
                }
        }

        // Each raw Mode 09 response becomes its own wrapped row, numbered from 1.
        val rawResponses = vehicleInfo?.rawResponses ?: emptyList()

        if (rawResponses.isNotEmpty()) {
            section("RAW DATA (M-09)")

            rawResponses.forEachIndexed { index, value ->
                wrappedRow("M-09 RAW ${index + 1}", value)
            }
        }

        // Always drawn; without a diagnosis it reports on a default-constructed status.
        monitorStatusSection(
            monitorStatus = data.diagnosis?.monitorStatus ?: ObdMonitorStatus()
        )

        section(tr(englishMode, "FREEZE FRAME", "FREEZE FRAME"))

        val freezeFrame = data.diagnosis?.freezeFrame

        // Listed only when the frame is marked available and has values. Trimming "value unit"
        // drops the trailing space when the unit is empty.
        if (freezeFrame?.available == true && freezeFrame.values.isNotEmpty()) {
            freezeFrame.values.forEach { value ->
                row(
                    if (englishMode) value.nameEn.ifBlank { value.nameDe } else value.nameDe.ifBlank { value.nameEn },
                    "${value.value} ${value.unit}".trim()
                )
            }
        } else {
            row(
                tr(englishMode, "STATUS", "STATUS"),
                tr(englishMode, "Kein Freeze Frame vorhanden", "No Freeze Frame available")
            )
        }

        // The raw log of the diagnosis is included only when the setting is on; when the log is
        // null or empty, only the header is drawn.
        if (settings.includeRawLogInReport) {
            section(tr(englishMode, "ERSTDIAGNOSE RAW LOG", "INITIAL DIAGNOSIS RAW LOG"))

            (data.diagnosis?.rawLog ?: emptyList()).forEach { entry ->
                wrappedRow("RAW", entry)
            }
        }

        // Always drawn, with one wrapped row per entry; an empty session log leaves just the
        // header.
        section(tr(englishMode, "SESSION LOG", "SESSION LOG"))

        data.sessionLog.forEach { entry ->
            wrappedRow("LOG", entry)
        }

        // PdfDocument.writeTo fails while a page is still open, so the last page has to be
        // finished first.
        finishPage()

        // The name comes from ReportFileManager; FileOutputStream overwrites any existing file of
        // the same name in the cache directory.
        val outputFile = File(context.cacheDir, ReportFileManager.INSTANCE.buildReportFileName())
        // use closes the stream after writing, even if writeTo throws.
        FileOutputStream(outputFile).use { pdfDocument.writeTo(it) }

        // Releases the document's resources; it cannot be written again after this call.
        pdfDocument.close()

        return outputFile
    }
}
