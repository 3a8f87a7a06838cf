package unnamed

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.ui.screens.report.expectedFamilyLabel

/*
 * Merged one-argument lambda class; the tag selects the body.
 * Tag 24: the report's expected ECU family label.
 * */
class IndexedLambda(private val tag: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (tag) {
        24 -> expectedFamilyLabel(arg as EcuFamilyId)
        else -> throw IllegalStateException("No lambda body for tag $tag")
    }
}
