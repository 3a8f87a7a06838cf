// Stand-in for androidx.compose.ui.platform.ComposeView: a FrameLayout that composes its content with the
// stand-in composer and shows the views built from it; it composes again whenever a state changes.
package unnamed

import android.content.Context
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout

open class ComposeView(context: Context) : FrameLayout(context) {
    private var content: ((Composer, Int) -> Any?)? = null
    private var composer: ComposerImpl? = null

    fun setContent(content: (Composer, Int) -> Any?) {
        this.content = content
        Recomposer.register(this)
        recompose()
    }

    fun setParentCompositionContext(parent: Any?) {}

    /** Composes the content again and replaces the views with what it emitted. */
    fun recompose() {
        val body = content ?: return
        val composer = composer ?: ComposerImpl(context).also { composer = it }
        val root = composer.compose(body)
        removeAllViews()
        addView(root.toView(context), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Runs the innermost enabled BackHandler of the last pass; false when there is none. */
    fun handleBack(): Boolean {
        val handler = composer?.backHandlers?.lastOrNull() ?: return false
        handler()
        return true
    }

    /** As a Compose root, the view takes all the room its parent offers (the screens fill it). */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        fun exactly(spec: Int) = if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST)
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) else spec
        super.onMeasure(exactly(widthMeasureSpec), exactly(heightMeasureSpec))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Recomposer.unregister(this)
        composer?.dispose()
        composer = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (content != null && composer == null) {
            Recomposer.register(this)
            recompose()
        }
    }
}
