package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.ui.screens.report.ReportSpecialGroupPresentation
import com.dradavia.coodiag.ui.screens.report.calibrationSection
import com.dradavia.coodiag.ui.screens.report.preparedSpecialValuesBlock
import com.dradavia.coodiag.ui.screens.report.rawLogSection
import com.dradavia.coodiag.ui.screens.report.sessionLogSection

/*
 * Merged report list item class (scope, composer, changed) that holds a section's values; the tag selects the body.
 * Tag 0: the raw log item; tag 1: the session log item; tag 2 (constructor with vehicle info and identity facts):
 * the ECU software summary item; tag 3 (constructor with special groups and a result): the ECU special values item.
 * */
class SectionContent(
    private val first: Any?,
    private val second: Any?,
    private val isEnglish: Boolean,
    private val tag: Int,
) : (Any?, Any?, Any?) -> Any? {
    constructor(vehicleInfo: ObdVehicleInfo?, isEnglish: Boolean, identityFacts: Map<String, String>) :
        this(vehicleInfo, identityFacts, isEnglish, 2)

    constructor(specialGroups: List<*>, isEnglish: Boolean, result: GenericObdDiagnosticResult) :
        this(specialGroups, result, isEnglish, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        when (tag) {
            0 -> rawLogSection(first as GenericObdDiagnosticResult, second as MutableState<Boolean>, isEnglish, scope as LazyItemScope)
            1 -> sessionLogSection(first as List<String>, second as MutableState<Boolean>, isEnglish, scope as LazyItemScope)
            2 -> calibrationSection(first as ObdVehicleInfo?, isEnglish, second as Map<String, String>, scope as LazyItemScope, composer as Composer, changed as Int)
            3 -> preparedSpecialValuesBlock(first as List<ReportSpecialGroupPresentation>, isEnglish, second as GenericObdDiagnosticResult)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
        return Unit
    }
}
