package com.dradavia.coodiag.core.session

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPredictionGuard
import com.dradavia.coodiag.core.livedata.LiveDataValue
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What one connection has gathered: diagnosis results, the session event log, the active ECU
 * profile, and the manufacturer lookup state. ObdRuntimeSession clears it on every connect and
 * disconnect, so nothing from an earlier connection survives.
 */
object DiagnosticSessionStore {
    private val lock = Any()
    private val eventTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * The first result of any diagnosis kind in this connection.
     */
    @Volatile
    var firstDiagnosisResult: GenericObdDiagnosticResult? = null
        private set

    /**
     * The first full diagnosis (vehicle and ECU identification) in this connection.
     */
    @Volatile
    var firstFullDiagnosisResult: GenericObdDiagnosticResult? = null
        private set

    /**
     * The first fault-code reading in this connection, so the report can still show the codes that
     * were present before any clear.
     */
    @Volatile
    var initialDtcDiagnosisResult: GenericObdDiagnosticResult? = null
        private set

    /**
     * The most recent fault-code reading, e.g. the one after a clear.
     */
    @Volatile
    var latestDtcDiagnosisResult: GenericObdDiagnosticResult? = null
        private set

    @Volatile
    var firstLiveDataSnapshot: List<LiveDataValue> = emptyList()
        private set

    /**
     * Entries read "HH:mm:ss - text"; the report takes the time as the text before " - ".
     */
    @Volatile
    var eventLog: List<String> = emptyList()
        private set

    @Volatile
    var manufacturerLookupResult: ManufacturerVehicleData? = null
        private set

    @Volatile
    var manufacturerLookupInProgress: Boolean = false
        private set

    @Volatile
    var ecuProfilePrediction: VehicleEcuPrediction = VehicleEcuPrediction.NONE
        private set

    @Volatile
    private var activeProfileMatch: EcuProfileMatchResult? = null
    @Volatile
    private var activeProfileConnectionSessionId: Long = Long.MIN_VALUE
    @Volatile
    private var ecuSpecialValues: List<EcuSpecialValue> = emptyList()

    fun clear() {
        synchronized(lock) {
            firstDiagnosisResult = null
            firstFullDiagnosisResult = null
            initialDtcDiagnosisResult = null
            latestDtcDiagnosisResult = null
            firstLiveDataSnapshot = emptyList()
            eventLog = emptyList()
            manufacturerLookupResult = null
            manufacturerLookupInProgress = false
            ecuProfilePrediction = VehicleEcuPrediction.NONE
            activeProfileMatch = null
            activeProfileConnectionSessionId = Long.MIN_VALUE
            ecuSpecialValues = emptyList()
        }
    }

    fun addEvent(text: String) {
        synchronized(lock) {
            eventLog = eventLog + "${eventTimeFormat.format(Date())} - $text"
        }
    }

    /**
     * Keeps the first result of each kind and always replaces the latest fault-code reading.
     * fullDiagnosis marks a run that identified the vehicle and ECU.
     */
    fun saveDiagnosisResult(result: GenericObdDiagnosticResult, fullDiagnosis: Boolean) {
        synchronized(lock) {
            if (firstDiagnosisResult == null) firstDiagnosisResult = result
            if (fullDiagnosis && firstFullDiagnosisResult == null) firstFullDiagnosisResult = result
            if (initialDtcDiagnosisResult == null) initialDtcDiagnosisResult = result
            latestDtcDiagnosisResult = result
        }
    }

    /**
     * The profile is bound to the connection it was found on.
     */
    fun saveActiveEcuProfile(match: EcuProfileMatchResult) {
        synchronized(lock) {
            activeProfileMatch = match
            activeProfileConnectionSessionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        }
    }

    fun saveEcuSpecialValues(values: List<EcuSpecialValue>) {
        ecuSpecialValues = values
    }

    /**
     * The profile found by a diagnosis on the current connection, or null when none ran on it. A
     * prediction saved later can still revoke the selected family.
     */
    fun currentProfileMatchForActiveConnection(): EcuProfileMatchResult? {
        val match = activeProfileMatch ?: return null
        if (activeProfileConnectionSessionId != ObdRuntimeSession.INSTANCE.connectionSessionId) return null
        return VehicleEcuPredictionGuard.applyToSelected(match, ecuProfilePrediction)
    }

    /**
     * Only a lookup for the current connection is recorded.
     */
    fun markManufacturerLookupStarted(vin: String, connectionSessionId: Long) {
        if (connectionSessionId != ObdRuntimeSession.INSTANCE.connectionSessionId) return
        synchronized(lock) {
            manufacturerLookupInProgress = true
            manufacturerLookupResult = ManufacturerVehicleData(vin = vin, status = ManufacturerLookupStatus.IN_PROGRESS)
        }
    }

    /**
     * A result that arrives after the connection changed is dropped.
     */
    fun saveManufacturerLookupResult(
        result: ManufacturerVehicleData,
        connectionSessionId: Long,
        prediction: VehicleEcuPrediction?
    ) {
        if (connectionSessionId != ObdRuntimeSession.INSTANCE.connectionSessionId) return
        synchronized(lock) {
            manufacturerLookupResult = result
            manufacturerLookupInProgress = false
            ecuProfilePrediction = prediction ?: VehicleEcuPrediction.NONE
        }
    }

    /**
     * The result the report shows: identity, profile and special values from the full diagnosis
     * (else the initial one), fault codes, monitors and module results from the latest fault-code
     * reading. A VIN missing from the diagnosis is taken from the manufacturer data of this
     * connection, and special values saved by a family reader fill a result that has none.
     */
    @JvmOverloads
    fun reportDiagnosisResult(
        initialDiagnosisResult: GenericObdDiagnosticResult? = firstDiagnosisResult,
        generalTestResult: GenericObdDiagnosticResult? = firstFullDiagnosisResult,
        moduleDtcScanResult: GenericObdDiagnosticResult? = latestDtcDiagnosisResult,
        manufacturerData: ManufacturerVehicleData? = manufacturerLookupResult,
    ): GenericObdDiagnosticResult? {
        val base = generalTestResult ?: initialDiagnosisResult ?: moduleDtcScanResult ?: return null
        val dtcSource = moduleDtcScanResult ?: base
        val vehicleInfo = if (base.vehicleInfo.vin.isBlank() && !manufacturerData?.vin.isNullOrBlank()) {
            base.vehicleInfo.copy(vin = manufacturerData!!.vin)
        } else {
            base.vehicleInfo
        }
        return base.copy(
            vehicleInfo = vehicleInfo,
            monitorStatus = if (dtcSource.monitorStatus.available) dtcSource.monitorStatus else base.monitorStatus,
            storedDtcs = dtcSource.storedDtcs,
            pendingDtcs = dtcSource.pendingDtcs,
            permanentDtcs = dtcSource.permanentDtcs,
            moduleDtcResults = dtcSource.moduleDtcResults,
            ecuSpecialValues = base.ecuSpecialValues.ifEmpty { ecuSpecialValues },
        )
    }
}
