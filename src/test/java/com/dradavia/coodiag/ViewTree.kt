@file:JvmName("ViewTree")

package com.dradavia.coodiag

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
