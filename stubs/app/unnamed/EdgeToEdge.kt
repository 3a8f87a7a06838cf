// Stand-in for androidx.activity's enableEdgeToEdge pieces: system bar styles applied to the window's
// status and navigation bar colours (light or dark by the detector).
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.Window

class SystemBarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: (Resources) -> Any?) {
    fun scrim(dark: Boolean): Int = if (dark) darkScrim else lightScrim
}

object EdgeToEdgeDefaults {
    @JvmField val lightScrim: Int = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    @JvmField val darkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    @JvmField var impl: EdgeToEdgeImpl? = null
}

/** Tag type of the helper view, so that it is added once. */
open class EdgeToEdgeTag

open class EdgeToEdgeImpl : EdgeToEdgeTag() {
    @Suppress("DEPRECATION")
    open fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        window.statusBarColor = statusBarStyle.scrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.scrim(navigationBarIsDark)
    }

    open fun setUpWindow(window: Window) {}
}

class EdgeToEdgeImplApi35 : EdgeToEdgeImpl()

class EdgeToEdgeSetupRunnable(
    private val impl: EdgeToEdgeImpl,
    private val statusBarStyle: SystemBarStyle,
    private val navigationBarStyle: SystemBarStyle,
    private val activity: Activity,
    private val view: View,
    private val tag: Int
) : Runnable {
    override fun run() {
        val resources = view.resources
        impl.setUp(statusBarStyle, navigationBarStyle, activity.window, view,
            statusBarStyle.detectDarkMode(resources) == true, navigationBarStyle.detectDarkMode(resources) == true)
    }
}

/** The hidden helper view: it applies the styles again whenever it is attached. */
class EdgeToEdgeSetupView(private val setup: Runnable, context: Context) : View(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setup.run()
    }
}
