/*
 * Builds ReportScreen's lazy list. The object captures every value the report list is built from.
 * When the list calls it with its LazyListScope, it passes all of them, plus that scope, to
 * buildReportContent. It keeps no state of its own beyond the captured references, and the State
 * and MutableState holders are passed through as they are, so any reads and writes of them happen
 * inside buildReportContent. Each call builds the content again from the same captured values.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.settings.SettingsData
import com.dradavia.coodiag.core.vehicle.DecodedVinInfo
import com.dradavia.coodiag.core.vehicle.VehicleIdentityAssessment
import com.dradavia.coodiag.ui.screens.report.ReportScreenPresentation
import com.dradavia.coodiag.ui.screens.report.buildReportContent

/*
 * ReportScreen's LazyColumn content lambda (LazyListScope) -> Unit, holding every value the report list is built from.
 * */
class ReportListContent(
    private val firstResult: GenericObdDiagnosticResult?,
    private val firstFullResult: GenericObdDiagnosticResult?,
    private val diagnosis: GenericObdDiagnosticResult?,
    private val manufacturerLookupInProgress: Boolean,
    private val manufacturerData: ManufacturerVehicleData?,
    private val initialDtcRows: List<*>,
    private val dtcClearEvents: List<*>,
    private val ecuSpecialValues: List<*>,
    private val settings: SettingsData,
    private val presentationState: State<*>,
    private val vin: String,
    private val operatingHourBuckets: List<*>,
    private val isEnglish: Boolean,
    private val summaryValues: Map<String, String>,
    private val decodedVin: DecodedVinInfo?,
    private val effectiveEcuPrediction: VehicleEcuPrediction,
    private val displayedEcuName: String,
    private val effectiveIdentityAssessment: VehicleIdentityAssessment,
    private val identityNote: String,
    private val vehicleInfo: ObdVehicleInfo?,
    private val storedDtcs: List<*>,
    private val pendingDtcs: List<*>,
    private val permanentDtcs: List<*>,
    private val profileDtcSummaries: List<*>,
    private val dtcRows: List<*>,
    private val specialGroups: List<*>,
    private val freezeFrame: ObdFreezeFrameData?,
    private val detailsSavedState: MutableState<*>,
    private val effectiveEvents: List<*>,
    private val eventsSavedState: MutableState<*>,
) : (Any?) -> Any? {
    /**
     * Unchecked casts are needed because the fields store the holders with their value types
     * erased. These casts check nothing at runtime, so a holder of the wrong value type fails only
     * later, where one of its values is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?): Any? {
        // Arguments go by position, so their order must match buildReportContent's parameters
        // exactly; swapping the two MutableState<Boolean> holders would still compile. The scope
        // comes last and its cast is checked, so a non-LazyListScope argument throws
        // ClassCastException before buildReportContent runs.
        buildReportContent(
            firstResult, firstFullResult, diagnosis, manufacturerLookupInProgress, manufacturerData, initialDtcRows,
            dtcClearEvents, ecuSpecialValues, settings, presentationState as State<ReportScreenPresentation?>, vin,
            operatingHourBuckets, isEnglish, summaryValues, decodedVin, effectiveEcuPrediction, displayedEcuName,
            effectiveIdentityAssessment, identityNote, vehicleInfo, storedDtcs, pendingDtcs, permanentDtcs,
            profileDtcSummaries, dtcRows, specialGroups, freezeFrame, detailsSavedState as MutableState<Boolean>,
            effectiveEvents, eventsSavedState as MutableState<Boolean>, scope as LazyListScope,
        )
        // The function type returns Any?, so Unit is returned explicitly as this content lambda's
        // result.
        return Unit
    }
}
