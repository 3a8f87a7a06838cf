@file:JvmName("ViewTree")

package com.dradavia.coodiag

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** Every text shown under [view], in tree order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first view under [view] that shows exactly [text], or null. */
fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}

/** [view] itself when it is clickable, else its nearest clickable parent. */
fun clickable(view: View): View {
    var target = view
    while (!target.isClickable) target = target.parent as View
    return target
}

/** Turns the main looper, its clock going with real time, until every one of [shown] is on the screen. */
fun awaitShown(root: View, vararg shown: String) {
    val end = System.currentTimeMillis() + 60_000
    while (!texts(root).containsAll(shown.toList())) {
        assertTrue("timed out waiting for ${shown.toList()}: ${texts(root)}", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** Waits for [text] on the screen and clicks its control. */
fun tap(root: View, text: String) {
    awaitShown(root, text)
    clickable(find(root, text)!!).performClick()
}
