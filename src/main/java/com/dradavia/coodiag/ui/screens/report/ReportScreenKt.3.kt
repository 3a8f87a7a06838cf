package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.settings.SettingsData
import com.dradavia.coodiag.core.vehicle.DecodedVinInfo
import com.dradavia.coodiag.core.vehicle.VehicleIdentityAssessment
import com.dradavia.coodiag.core.vehicle.VehicleIdentityStatus
import unnamed.Alignments
import unnamed.Arrangements
import unnamed.CollectionOps
import unnamed.ColumnLayout
import unnamed.ComposeContext
import unnamed.ComposeContextImpl
import unnamed.ComposeMarkers
import unnamed.ComposeOps
import unnamed.DataSectionContent
import unnamed.EmptyModifier
import unnamed.FillModifier
import unnamed.IndexedLambda
import unnamed.ItemScope
import unnamed.Lambda0
import unnamed.Lambda1
import unnamed.Lambda3
import unnamed.LayoutPolicy
import unnamed.ListScope
import unnamed.LocalValues
import unnamed.ModifierMaterializer
import unnamed.MutableValue
import unnamed.NodeFactory
import unnamed.ObservedValue
import unnamed.ProgressContent
import unnamed.ResultContent
import unnamed.SectionContent
import unnamed.SizeModifiers
import unnamed.Spacers
import unnamed.TaskLauncher
import unnamed.TaskScope
import unnamed.TextChecks
import unnamed.TextOps
import unnamed.TrackedLambda
import unnamed.UiModifier
import unnamed.UiNodeOps
import unnamed.UnitResult
import unnamed.ValuePair
import unnamed.VehicleInfoContent

private fun reportSaveAction(
    latestDiagnosticResult: GenericObdDiagnosticResult?,
    isGerman: Boolean,
    context: Context,
    scope: TaskScope,
    reportSavedResult: MutableValue
): UnitResult {
    if (
        latestDiagnosticResult == null ||
        ObdRuntimeSession.diagnosisRunning ||
        isGerman ||
        savedReportOf(reportSavedResult) != null
    ) {
        return UnitResult.VALUE
    }
    // The running text is stored before the launch so that a second tap while the task runs hits
    // the non-null check above and does not start a second save.
    setSavedReport(reportSavedResult, context.getString(R.string.report_save_running))
    TaskLauncher.launch(scope, null, `ReportScreenKt$ReportScreen$2$1$3$1$1`(context, reportSavedResult, null), 3)
    return UnitResult.VALUE
}

private fun runAction(action: Lambda0): UnitResult {
    action.invoke()
    return UnitResult.VALUE
}

private fun buildReportContent(
    savedReport: GenericObdDiagnosticResult?,
    diagnosticResult: GenericObdDiagnosticResult?,
    latestDiagnosticResult: GenericObdDiagnosticResult?,
    isLoadingLatestDiagnosticResult: Boolean,
    manufacturerData: ManufacturerVehicleData?,
    dtcHistoryItems: List<*>,
    dtcHistoryFacts: List<*>,
    dtcHistoryErrors: List<*>,
    settings: SettingsData,
    preparedState: ObservedValue,
    savedReportText: String,
    manualCodes: List<*>,
    isGerman: Boolean,
    identityFacts: Map<String, String>,
    decodedVinInfo: DecodedVinInfo?,
    expectedEcuPrediction: VehicleEcuPrediction,
    liveIdentityError: String,
    liveIdentityAssessment: VehicleIdentityAssessment,
    configuredVinForReport: String,
    configuredDashboardMetrics: ObdVehicleInfo?,
    configuredDashboardVisibleMetrics: List<*>,
    configuredDashboardSavedUnits: List<*>,
    expertDashboardVisibleMetrics: List<*>,
    expertDashboardSavedUnits: List<*>,
    expertDashboardExpertImportedLabeledValues: List<*>,
    expertDashboardExpertImportedMissingRequiredDids: List<*>,
    expertDashboardExpertOverlaySummary: ObdFreezeFrameData?,
    expertDashboardExpertButtonsVisibleFields: MutableValue,
    expertDashboardExpertButtons: List<*>,
    cachedExpertButtonsDrafts: MutableValue,
    expertDashboardSavedExpertSnapshots: ListScope,
): UnitResult {
    // This check runs first. While prepared state is still null and a saved or fresh result
    // exists, only the placeholder is listed, even if the latest result would qualify for the full
    // report.
    if (preparedState(preparedState) == null && (savedReport != null || diagnosticResult != null)) {
        // Every item is added under a distinct string key, and no key repeats within one pass.
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "report-preparing", `ComposableSingletons$ReportScreenKt`.INSTANCE.`getLambda$1187782112$app`(), 2)
    } else if (latestDiagnosticResult != null && !ObdRuntimeSession.diagnosisRunning) {
        val vehicleIdentity = Lambda3 { itemScope, itemComposer, itemChanged ->
            vehicleIdentityItem(savedReportText, manualCodes, isGerman, identityFacts, decodedVinInfo, latestDiagnosticResult, expectedEcuPrediction, liveIdentityError, liveIdentityAssessment, configuredVinForReport, itemScope as ItemScope, itemComposer as ComposeContext, itemChanged as Int)
        }
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "vehicle-identity", TrackedLambda(2029496809, vehicleIdentity, true), 2)
        val softwareSummary = SectionContent(configuredDashboardMetrics, isGerman, identityFacts)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "ecu-software-summary", TrackedLambda(2067886944, softwareSummary, true), 2)
        val identificationCapabilities = VehicleInfoContent(configuredDashboardMetrics, 0)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "obd-identification-capabilities", TrackedLambda(1002919713, identificationCapabilities, true), 2)
        // The progress item shows only while loading with no manufacturer data yet. Once data is
        // present, the data item replaces it, even if loading is still flagged.
        if (isLoadingLatestDiagnosticResult && manufacturerData == null) {
            val manufacturerProgress = ProgressContent(0, isGerman)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "manufacturer-vehicle-progress", TrackedLambda(1517036676, manufacturerProgress, true), 2)
        }
        if (manufacturerData != null) {
            val manufacturerVehicle = DataSectionContent(1, manufacturerData, isGerman)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "manufacturer-vehicle", TrackedLambda(625992425, manufacturerVehicle, true), 2)
        }
        val dtc = Lambda3 { itemScope, itemComposer, itemChanged ->
            dtcItem(configuredDashboardVisibleMetrics, configuredDashboardSavedUnits, expertDashboardVisibleMetrics, expertDashboardSavedUnits, expertDashboardExpertImportedLabeledValues, itemScope as ItemScope, itemComposer as ComposeContext, itemChanged as Int)
        }
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "dtc", TrackedLambda(-62047518, dtc, true), 2)
        // History is listed when either items or facts are present. When both lists are empty the
        // item is left out.
        if (!dtcHistoryItems.isEmpty() || !dtcHistoryFacts.isEmpty()) {
            val dtcHistory = Lambda3 { itemScope, itemComposer, itemChanged ->
                dtcHistoryItem(isGerman, dtcHistoryItems, dtcHistoryFacts, expertDashboardExpertImportedLabeledValues, itemScope as ItemScope, itemComposer as ComposeContext, itemChanged as Int)
            }
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "dtc-history", TrackedLambda(-780029125, dtcHistory, true), 2)
        }
        // Profile reasons are listed only when at least one reason exists.
        val reasons: List<String> = latestDiagnosticResult.ecuProfileMatch.reasons
        if (!reasons.isEmpty()) {
            val profileReasons = DataSectionContent(isGerman, reasons)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "profile-reasons", TrackedLambda(-1844996356, profileReasons, true), 2)
        }
        // This item is gated on dtcHistoryErrors being non-empty, whatever content it receives.
        if (!dtcHistoryErrors.isEmpty()) {
            val specialValues = SectionContent(expertDashboardExpertImportedMissingRequiredDids, isGerman, latestDiagnosticResult)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "ecu-special-values", TrackedLambda(1385003709, specialValues, true), 2)
        }
        val mode09Raw = VehicleInfoContent(configuredDashboardMetrics, 1)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "mode09-raw", TrackedLambda(-1127014749, mode09Raw, true), 2)
        val monitorStatus = ResultContent(2, latestDiagnosticResult)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "monitor-status", TrackedLambda(2102985316, monitorStatus, true), 2)
        val freezeFrame = DataSectionContent(0, expertDashboardExpertOverlaySummary, isGerman)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "freeze-frame", TrackedLambda(1038018085, freezeFrame, true), 2)
        // The raw log depends on the report setting. The session log below is always added.
        if (settings.includeRawLogInReport) {
            val rawLog = SectionContent(latestDiagnosticResult, expertDashboardExpertButtonsVisibleFields, isGerman, 0)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "raw-log", TrackedLambda(320036478, rawLog, true), 2)
        }
        val sessionLog = SectionContent(expertDashboardExpertButtons, cachedExpertButtonsDrafts, isGerman, 1)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "session-log", TrackedLambda(-26949146, sessionLog, true), 2)
    } else {
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "report-empty", `ComposableSingletons$ReportScreenKt`.INSTANCE.`getLambda$591537737$app`(), 2)
    }
    return UnitResult.VALUE
}

private fun vehicleEcuSection(
    vin: String,
    operatingHourFacts: List<*>,
    isGerman: Boolean,
    identityFacts: Map<String, String>,
    decodedVinInfo: DecodedVinInfo?,
    diagnosticResult: GenericObdDiagnosticResult,
    expectedEcuPrediction: VehicleEcuPrediction,
    liveIdentityError: String,
    liveIdentityAssessment: VehicleIdentityAssessment,
    configuredVinForReport: String,
    modifier: ItemScope,
    composer: ComposeContext,
    changed: Int
): UnitResult {
    // Only bits 0x01 and 0x10 are inspected. The result is false only when 0x10 is set and 0x01 is
    // clear: changed = 0x10 gives false, while 0x11 and 0 give true. shouldExecute uses this
    // together with bit 0 to decide whether to run the body or skip.
    val shouldCompose = (changed and 0x11) != 16
    val skipMask = changed and 1
    val composerImpl = composer as ComposeContextImpl
    if (composerImpl.shouldExecute(skipMask, shouldCompose)) {
        // Emits a full-width column node holding the rows below.
        val fillWidth: FillModifier = SizeModifiers.FILL_MAX_WIDTH
        val measurePolicy: LayoutPolicy = ColumnLayout.measurePolicy(Arrangements.TOP, Alignments.START, composerImpl, 0)
        val keyHash = composerImpl.compoundKeyHash.hashCode()
        val locals: LocalValues = composerImpl.currentLocals()
        val materialized: UiModifier = ModifierMaterializer.materialize(composerImpl, fillWidth)
        val factory: NodeFactory = UiNodeOps.CREATE
        // The node group starts first. A new node is created only while inserting; otherwise the
        // existing one is reused. The setters below then apply the current policy, locals, key
        // hash and modifier in either case.
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        ComposeOps.set(composerImpl, UiNodeOps.SET_MEASURE_POLICY, measurePolicy)
        ComposeOps.set(composerImpl, UiNodeOps.SET_LOCALS, locals)
        ComposeOps.setKeyHash(composerImpl, keyHash, UiNodeOps.SET_KEY_HASH)
        ComposeOps.applyDeferred(composerImpl, UiNodeOps.ON_UPDATE)
        ComposeOps.set(composerImpl, UiNodeOps.SET_MODIFIER, materialized)
        Spacers.spacer(composerImpl, SizeModifiers.height(EmptyModifier.INSTANCE, 28.0f))
        SectionTitle(ComposeOps.stringResource(R.string.section_vehicle_ecu, composerImpl), composerImpl, 0)
        ReportRow(ComposeOps.stringResource(R.string.label_vin, composerImpl), vin, composerImpl, 0)
        // Exactly three facts produce one row per fact. Any other count, including zero or four,
        // falls back to a single row read from identityFacts["operating_hours"], which is empty
        // when that key is absent.
        if (operatingHourFacts.size == 3) {
            composerImpl.startReplaceGroup(-698388382)
            // The list is cast to ValuePair, and both halves are cast to String. A fact holding
            // any other type throws ClassCastException here.
            for (fact in operatingHourFacts as List<ValuePair>) {
                val name = fact.first as String
                val value = fact.second as String
                // Each row label is the fixed prefix picked by isGerman followed by the fact name,
                // so three facts give three distinct labels.
                ReportRow(if (isGerman) TextOps.concat("ENGINE OPERATING HOURS – ", name) else TextOps.concat("BETRIEBSSTUNDEN – ", name), value, composerImpl, 0)
            }
            composerImpl.end(false)
        } else {
            composerImpl.startReplaceGroup(-697787788)
            val operatingHours = if (isGerman) "ENGINE OPERATING HOURS" else "BETRIEBSSTUNDEN"
            val configuredOperatingHours = identityFacts["operating_hours"]
            ReportRow(operatingHours, configuredOperatingHours ?: "", composerImpl, 0)
            composerImpl.end(false)
        }
        ReportRow(ComposeOps.stringResource(R.string.label_wmi, composerImpl), decodedVinInfo?.wmi ?: "", composerImpl, 0)
        ReportRow(ComposeOps.stringResource(R.string.label_brand_group_manufacturer, composerImpl), buildBrandManufacturerText(decodedVinInfo), composerImpl, 0)
        if (decodedVinInfo != null) {
            composerImpl.startReplaceGroup(-697084150)
            val motorcycleDetected = ComposeOps.stringResource(R.string.label_motorcycle_detected, composerImpl)
            val motorcycleValue: String
            if (decodedVinInfo.possibleMotorcycle) {
                composerImpl.startReplaceGroup(-696878217)
                motorcycleValue = ComposeOps.stringResource(R.string.yes, composerImpl)
                composerImpl.end(false)
            } else {
                composerImpl.startReplaceGroup(-696765160)
                motorcycleValue = ComposeOps.stringResource(R.string.no, composerImpl)
                composerImpl.end(false)
            }
            ReportRow(motorcycleDetected, motorcycleValue, composerImpl, 0)
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        ReportRow(if (isGerman) "ECU FAMILY" else "ECU FAMILIE", diagnosticResult.ecuProfileMatch.profileDisplayName, composerImpl, 0)
        ReportRow(if (isGerman) "ECU VARIANT" else "ECU VARIANTE", diagnosticResult.ecuProfileMatch.variantDisplayName, composerImpl, 0)
        // The confidence gets a "%" suffix, so 85 becomes "85%".
        ReportRow(if (isGerman) "PROFILE MATCH" else "PROFIL MATCH", TextOps.appendSuffix(diagnosticResult.ecuProfileMatch.confidence, "%"), composerImpl, 0)
        if (expectedEcuPrediction.available) {
            composerImpl.startReplaceGroup(-695740734)
            ReportRow(if (isGerman) "EXPECTED ECU" else "ERWARTETE ECU", CollectionOps.joinToString(expectedEcuPrediction.expectedCatalogEcuTypes, "\n", null, null, null, 62), composerImpl, 0)
            val expectedFamily: String = if (isGerman) "EXPECTED PROFILE FAMILY" else "ERWARTETE PROFILFAMILIE"
            val expectedFamilyIds: List<EcuFamilyId> = expectedEcuPrediction.expectedFamilyIds
            // The label lambda is created once and stored in the composition slot.
            // ComposeMarkers.EMPTY marks a slot that has not been filled yet. Later passes reuse
            // the stored instance instead of allocating a new one.
            var familyLabel = composerImpl.rememberedValue()
            if (familyLabel === ComposeMarkers.EMPTY) {
                familyLabel = IndexedLambda(24)
                composerImpl.updateRememberedValue(familyLabel)
            }
            var expectedFamilies = CollectionOps.joinToString(expectedFamilyIds, "\n", null, null, familyLabel as Lambda1, 30)
            // A blank join, for example from an empty expectedFamilyIds list, is replaced by a
            // fallback text so the row never shows an empty value.
            if (TextChecks.isBlank(expectedFamilies)) {
                expectedFamilies = if (isGerman) "No implemented profile" else "Kein implementiertes Profil"
            }
            ReportRow(expectedFamily, expectedFamilies, composerImpl, 0)
            // The value is the source enum name, a middle dot, then the confidence, for example a
            // confidence of 70 ends in " · 70%".
            ReportRow(if (isGerman) "PREDICTION SOURCE" else "PROGNOSEQUELLE", expectedEcuPrediction.source.name + " · " + expectedEcuPrediction.confidence + "%", composerImpl, 0)
            // There are three outcomes. A match whose family is also expected is confirmed. A
            // match outside the expected families is confirmed with a catalog deviation. No match
            // is reported as not confirmed whatever the prediction says.
            ReportRow(if (isGerman) "PROFILE VERIFICATION" else "PROFILVERIFIZIERUNG", if (diagnosticResult.ecuProfileMatch.matched && expectedEcuPrediction.expects(diagnosticResult.ecuProfileMatch.familyId)) (if (isGerman) "LIVE CONFIRMED" else "LIVE BESTÄTIGT") else if (diagnosticResult.ecuProfileMatch.matched) (if (isGerman) "LIVE CONFIRMED WITH CATALOG DEVIATION" else "LIVE BESTÄTIGT MIT KATALOGABWEICHUNG") else (if (isGerman) "NOT LIVE CONFIRMED - FUNCTIONS DISABLED" else "NICHT LIVE BESTÄTIGT – FUNKTIONEN GESPERRT"), composerImpl, 0)
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        ReportRow(ComposeOps.stringResource(R.string.label_ecu_name, composerImpl), liveIdentityError, composerImpl, 0)
        // The status and note rows appear only when the identity status is anything other than
        // CONSISTENT.
        if (liveIdentityAssessment.status !== VehicleIdentityStatus.CONSISTENT) {
            composerImpl.startReplaceGroup(-693409255)
            ReportRow(if (isGerman) "VEHICLE IDENTITY" else "FAHRZEUGIDENTITÄT", liveIdentityAssessment.status.name, composerImpl, 0)
            ReportRow(if (isGerman) "IDENTITY NOTE" else "IDENTITÄTSHINWEIS", configuredVinForReport, composerImpl, 0)
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        composerImpl.end(true)
    } else {
        // When execution is skipped, the previously emitted rows are kept as they are.
        composerImpl.skipToGroupEnd()
    }
    return UnitResult.VALUE
}

// Label for an expected ECU family in the profile family row.
private fun expectedFamilyLabel(id: EcuFamilyId): CharSequence {
    return id.displayName
}

private fun calibrationSection(
    dashboardMetrics: ObdVehicleInfo?,
    isGerman: Boolean,
    configuredVinForReport: Map<String, String>,
    modifier: ItemScope,
    composer: ComposeContext,
    changed: Int
): UnitResult {
    val shouldCompose = (changed and 0x11) != 16
    val skipMask = changed and 1
    val composerImpl = composer as ComposeContextImpl
    if (composerImpl.shouldExecute(skipMask, shouldCompose)) {
        // Emits a full-width column node holding the rows below.
        val fillWidth: FillModifier = SizeModifiers.FILL_MAX_WIDTH
        val measurePolicy: LayoutPolicy = ColumnLayout.measurePolicy(Arrangements.TOP, Alignments.START, composerImpl, 0)
        val keyHash = composerImpl.compoundKeyHash.hashCode()
        val locals: LocalValues = composerImpl.currentLocals()
        val materialized: UiModifier = ModifierMaterializer.materialize(composerImpl, fillWidth)
        val factory: NodeFactory = UiNodeOps.CREATE
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        ComposeOps.set(composerImpl, UiNodeOps.SET_MEASURE_POLICY, measurePolicy)
        ComposeOps.set(composerImpl, UiNodeOps.SET_LOCALS, locals)
        ComposeOps.setKeyHash(composerImpl, keyHash, UiNodeOps.SET_KEY_HASH)
        ComposeOps.applyDeferred(composerImpl, UiNodeOps.ON_UPDATE)
        ComposeOps.set(composerImpl, UiNodeOps.SET_MODIFIER, materialized)
        val calibrationLabel = ComposeOps.stringResource(R.string.label_calibration, composerImpl)
        val calibrationIds: List<String>? = dashboardMetrics?.calibrationIds
        // A null metrics object or null list yields an empty row rather than dropping it. Entries
        // are joined one per line, so ["A", "B"] becomes "A\nB".
        val calibrationText = if (calibrationIds != null) CollectionOps.joinToString(calibrationIds, "\n", null, null, null, 62) else null
        ReportRow(calibrationLabel, calibrationText ?: "", composerImpl, 0)
        val cvnLabel = ComposeOps.stringResource(R.string.label_cvn, composerImpl)
        val cvns: List<String>? = dashboardMetrics?.cvns
        val cvnText = if (cvns != null) CollectionOps.joinToString(cvns, "\n", null, null, null, 62) else null
        ReportRow(cvnLabel, cvnText ?: "", composerImpl, 0)
        // Every key lookup falls back to an empty string, so the section always shows the same
        // fixed set of rows whether or not the map holds the key.
        ReportRow(if (isGerman) "ECU PART NUMBER" else "ECU TEILENUMMER", configuredVinForReport["ecu_part_number"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "SOFTWARE ID" else "SOFTWARE-ID", configuredVinForReport["software_id"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "SOFTWARE FAMILY" else "SOFTWARE-FAMILIE", configuredVinForReport["software_family"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "CALIBRATION BLOCK" else "KALIBRIERBLOCK", configuredVinForReport["calibration_block"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "HARDWARE NUMBER" else "HARDWARE-NUMMER", configuredVinForReport["hardware_number"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "SUPPLIER" else "LIEFERANT", configuredVinForReport["supplier"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "BOOT ID" else "BOOT-ID", configuredVinForReport["boot_id"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "APPLICATION ID" else "APPLICATION-ID", configuredVinForReport["application_id"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "PROGRAMMING DATE" else "PROGRAMMIERDATUM", configuredVinForReport["programming_date"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "WORKSHOP CODE" else "WERKSTATTCODE", configuredVinForReport["workshop_code"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "APPLICATION CHECKSUM" else "APPLICATION-PRÜFSUMME", configuredVinForReport["application_checksum"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "CALIBRATION CHECKSUM / CVN" else "KALIBRIERUNGS-PRÜFSUMME / CVN", configuredVinForReport["calibration_checksum"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "BOOTLOADER CHECKSUM" else "BOOTLOADER-PRÜFSUMME", configuredVinForReport["bootloader_checksum"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "DATASET DATE" else "DATASET-DATUM", configuredVinForReport["dataset_date"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "VARIANT CODING" else "VARIANTENCODIERUNG", configuredVinForReport["variant_coding"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "BATTERY VOLTAGE" else "BATTERIESPANNUNG", configuredVinForReport["battery_voltage"] ?: "", composerImpl, 0)
        ReportRow("MIL STATUS", configuredVinForReport["mil_status"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "COOLANT TEMPERATURE" else "KÜHLMITTELTEMPERATUR", configuredVinForReport["coolant_temperature"] ?: "", composerImpl, 0)
        ReportRow("TPS", configuredVinForReport["tps"] ?: "", composerImpl, 0)
        ReportRow(if (isGerman) "TRANSPORT BITS" else "TRANSPORT-BITS", configuredVinForReport["transport_bits"] ?: "", composerImpl, 0)
        composerImpl.end(true)
    } else {
        composerImpl.skipToGroupEnd()
    }
    return UnitResult.VALUE
}
