package unnamed

import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.ui.screens.report.ecuProfileMatchSection
import com.dradavia.coodiag.ui.screens.report.freezeFrameSection
import com.dradavia.coodiag.ui.screens.report.manufacturerVehicleBlock

/*
 * Merged report list item class (scope, composer, changed) that holds one section's data; the tag selects the body.
 * Tag 0: the freeze frame item; tag 1: the manufacturer vehicle data item; tag 2 (the constructor without a tag):
 * the ECU profile match reasons item.
 * */
class DataSectionContent(private val tag: Int, private val data: Any?, private val isEnglish: Boolean) : (Any?, Any?, Any?) -> Any? {
    constructor(isEnglish: Boolean, matchReasons: List<String>) : this(2, matchReasons, isEnglish)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        when (tag) {
            0 -> freezeFrameSection(data as ObdFreezeFrameData?, isEnglish)
            1 -> manufacturerVehicleBlock(data as ManufacturerVehicleData, isEnglish)
            2 -> ecuProfileMatchSection(isEnglish, data as List<String>)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
        return Unit
    }
}
