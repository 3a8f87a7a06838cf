package unnamed

import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.ui.screens.report.mode09InfoSection
import com.dradavia.coodiag.ui.screens.report.rawResponsesBlock

/*
 * Merged report list item class (scope, composer, changed) that holds the vehicle info; the tag selects the body.
 * Tag 0: the OBD identification capabilities item; tag 1: the Mode 09 raw responses item.
 * */
class VehicleInfoContent(private val vehicleInfo: ObdVehicleInfo?, private val tag: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        when (tag) {
            0 -> mode09InfoSection(vehicleInfo)
            1 -> rawResponsesBlock(vehicleInfo)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
        return Unit
    }
}
