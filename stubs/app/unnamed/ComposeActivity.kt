// Stand-in for androidx.activity.ComponentActivity (the activity base of a Compose app): a plain Activity
// whose back press first goes to the BackHandlers of its ComposeView.
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup

open class ComposeActivity : Activity() {
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val content = findViewById<ViewGroup>(android.R.id.content)
        val composeView = content?.let { c -> (0 until c.childCount).map { c.getChildAt(it) }.firstOrNull { it is ComposeView } } as ComposeView?
        if (composeView?.handleBack() == true) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}

/** androidx.activity.compose's default content layout params. */
object ComposeLayoutParamsHolder {
    @JvmField val defaultLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** The view-tree owner lookups: the owner tagged on the view or its nearest ancestor. */
private fun findTag(view: View, id: Int): Any? {
    var current: View? = view
    while (current != null) {
        current.getTag(id)?.let { return it }
        current = current.parent as? View
    }
    return null
}

object ViewTreeLifecycleOwnerKt {
    @JvmStatic fun get(view: View): Any? = findTag(view, 0x7f050074)
}

object ViewTreeSavedStateRegistryOwnerKt {
    @JvmStatic fun get(view: View): Any? = findTag(view, 0x7f050077)
}

object ViewTreeViewModelStoreOwnerKt {
    @JvmStatic fun get(view: View): Any? = findTag(view, 0x7f050078)
}
