// Stand-in for the Compose runtime (androidx.compose.runtime.ComposerImpl and its helpers), which is not
// served for Android here. No compiler plugin: composable bodies are plain calls. Every state change
// reruns the whole composition and rebuilds the view tree; remembered values, states and effects are
// kept in groups keyed by the group keys the callers pass (or, for source-shaped callers, by call site).
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.RememberObserver
import androidx.compose.ui.node.LayoutNode

/** androidx.compose.runtime.Composer. */
interface Composer

/** What endRestartGroup() returns (RecomposeScopeImpl); callers store their restart lambda in it. */
class ScopeUpdate {
    @JvmField var block: ((Composer, Int) -> Unit)? = null
}

/** Composer.Companion: EMPTY marks a slot that holds nothing yet. */
object ComposerCompanion {
    @JvmField val EMPTY: Any = object : Any() { override fun toString() = "Empty" }
}

/** RecomposeScopeImplKt.updateChangedFlags. */
object RecomposeFlags {
    @JvmStatic fun updateChangedFlags(flags: Int): Int = flags
}

/** The composition locals in force where a node is emitted (CompositionLocalMap). */
class LocalValueMap internal constructor(internal val values: Map<CompositionLocal<*>, Any?>)

internal class Group {
    val slots = ArrayList<Any?>()
    val children = HashMap<Any, Group>()
    var pass = 0
}

private class Frame(val group: Group, val keyHash: Long) {
    var cursor = 0
    val occurrences = HashMap<Any, Int>()
}

class ComposerImpl internal constructor(internal val context: Context) : Composer {
    /** Nodes are built anew on every pass, so every node is inserted. */
    @JvmField var inserting: Boolean = true
    @JvmField var compoundKeyHash: Long = 0L

    private val rootGroup = Group()
    private val frames = ArrayList<Frame>()
    private val nodes = ArrayList<LayoutNode>()
    private var pass = 0
    private val remembered = ArrayList<RememberObserver>()
    private val forgotten = ArrayList<RememberObserver>()
    internal var locals: Map<CompositionLocal<*>, Any?> = emptyMap()
    internal val backHandlers = ArrayList<() -> Unit>()
    internal lateinit var root: LayoutNode

    /** Runs [content] as one pass and returns the root of the nodes it emitted. */
    internal fun compose(content: (Composer, Int) -> Any?): LayoutNode {
        val previous = current
        current = this
        pass++
        root = LayoutNode()
        nodes.clear(); nodes.add(root)
        frames.clear(); frames.add(Frame(rootGroup, 0L))
        backHandlers.clear()
        rootGroup.pass = pass
        try {
            content(this, 1)
        } finally {
            endFrame(frames.removeAt(frames.size - 1))
            current = previous
        }
        root.children.sortBy { if (it.overlay) 1 else 0 }
        val forget = ArrayList(forgotten); forgotten.clear()
        val remember = ArrayList(remembered); remembered.clear()
        forget.forEach { it.onForgotten() }
        remember.forEach { it.onRemembered() }
        return root
    }

    /** Forgets everything that was remembered (the view left the window). */
    internal fun dispose() {
        disposeGroup(rootGroup)
        rootGroup.children.clear()
        val forget = ArrayList(forgotten); forgotten.clear()
        forget.forEach { it.onForgotten() }
    }

    // ---- groups

    fun startGroup(key: Any?) {
        val frame = frames[frames.size - 1]
        val k = key ?: "null"
        val n = frame.occurrences[k] ?: 0
        frame.occurrences[k] = n + 1
        val childKey: Any = if (n == 0) k else listOf(k, n)
        val group = frame.group.children.getOrPut(childKey) { Group() }
        group.pass = pass
        val hash = frame.keyHash * 31 + childKey.hashCode()
        frames.add(Frame(group, hash))
        compoundKeyHash = hash
    }

    fun endGroup() {
        endFrame(frames.removeAt(frames.size - 1))
        compoundKeyHash = frames[frames.size - 1].keyHash
    }

    private fun endFrame(frame: Frame) {
        val slots = frame.group.slots
        while (slots.size > frame.cursor) forgetValue(slots.removeAt(slots.size - 1))
        val it = frame.group.children.values.iterator()
        while (it.hasNext()) {
            val child = it.next()
            if (child.pass != pass) { disposeGroup(child); it.remove() }
        }
    }

    private fun disposeGroup(group: Group) {
        group.slots.forEach { forgetValue(it) }
        group.slots.clear()
        group.children.values.forEach { disposeGroup(it) }
    }

    private fun forgetValue(value: Any?) {
        if (value is RememberObserver) forgotten.add(value)
    }

    fun startRestartGroup(key: Int): Composer { startGroup(key); return this }
    fun endRestartGroup(): ScopeUpdate { endGroup(); return ScopeUpdate() }
    fun startReplaceGroup(key: Int) = startGroup(key)
    fun startMovableGroup(key: Int, dataKey: Any?) = startGroup(listOf(key, dataKey))

    /** Every body runs on every pass: the views are rebuilt from what it emits. */
    fun shouldExecute(parametersChanged: Int, changed: Boolean): Boolean = true
    fun skipToGroupEnd() {}

    /** end(false) closes a replace group, end(true) an emitted node. */
    fun end(isNode: Boolean) {
        if (isNode) endNode() else endGroup()
    }

    // ---- slots

    fun rememberedValue(): Any? {
        val frame = frames[frames.size - 1]
        val slots = frame.group.slots
        if (frame.cursor < slots.size) return slots[frame.cursor++]
        slots.add(ComposerCompanion.EMPTY)
        frame.cursor++
        return ComposerCompanion.EMPTY
    }

    fun updateRememberedValue(value: Any?) {
        val frame = frames[frames.size - 1]
        val slots = frame.group.slots
        val index = frame.cursor - 1
        val old = slots[index]
        if (old === value) return
        slots[index] = value
        forgetValue(old)
        if (value is RememberObserver) remembered.add(value)
    }

    /** A value kept by a changed…() comparison: held in a box, so that forgetting its group does not forget the value itself. */
    private class Compared(val value: Any?)

    private fun changedValue(value: Any?, same: (Any?) -> Boolean): Boolean {
        val previous = rememberedValue()
        if (previous is Compared && same(previous.value)) return false
        val frame = frames[frames.size - 1]
        frame.group.slots[frame.cursor - 1] = Compared(value)
        return true
    }

    fun changed(value: Any?): Boolean = changedValue(value) { it == value }
    fun changed(value: Boolean): Boolean = changedValue(value) { it == value }
    fun changed(value: Int): Boolean = changedValue(value) { it == value }
    fun changed(value: Long): Boolean = changedValue(value) { it == value }
    fun changed(value: Float): Boolean = changedValue(value) { it == value }
    fun changed(value: Double): Boolean = changedValue(value) { it == value }
    fun changedBoolean(value: Boolean): Boolean = changed(value)
    fun changedInstance(value: Any?): Boolean = changedValue(value) { it === value }

    // ---- locals

    @Suppress("UNCHECKED_CAST")
    fun <T> consume(local: CompositionLocal<T>): T =
        if (locals.containsKey(local)) locals[local] as T else local.defaultValue(this)

    fun currentCompositionLocalMap(): LocalValueMap = LocalValueMap(locals)

    internal fun <R> withLocals(values: Map<CompositionLocal<*>, Any?>, block: () -> R): R {
        val saved = locals
        locals = saved + values
        try { return block() } finally { locals = saved }
    }

    // ---- nodes

    fun startReusableNode() = startGroup("node")
    fun startNode() = startGroup("node")

    fun createNode(factory: Any?) {
        @Suppress("UNCHECKED_CAST")
        val node = (factory as? Function0<Any?>)?.invoke() as? LayoutNode ?: LayoutNode()
        nodes.add(node)
    }

    fun useNode() = createNode(null)

    fun endNode() {
        val node = nodes.removeAt(nodes.size - 1)
        nodes[nodes.size - 1].children.add(node)
        endGroup()
    }

    /** The node being built (Updater.set and the emitters write into it). */
    val currentNode: LayoutNode get() = nodes[nodes.size - 1]

    /** Adds a finished node to the node being built. */
    fun emit(node: LayoutNode) { currentNode.children.add(node) }

    /** Runs [block] with [node] as the node being built. */
    internal fun withNode(node: LayoutNode, block: () -> Unit) {
        nodes.add(node)
        try { block() } finally { nodes.removeAt(nodes.size - 1) }
    }

    /** Runs [content] as the children of [node], inside a group keyed by [key]. */
    fun emitNode(key: Any?, node: LayoutNode, content: () -> Unit) {
        startGroup(key)
        startNode()
        nodes.add(node)
        try { content() } finally { endNode() }
        endGroup()
    }

    companion object {
        /** The composer of the pass that is running (source-shaped composables reach it here). */
        @JvmStatic var current: ComposerImpl? = null
            internal set

        @JvmStatic fun requireCurrent(): ComposerImpl =
            current ?: throw IllegalStateException("Composable called outside a composition")

        /** The first frame outside the stand-in: the key that source-shaped callers' groups get. */
        @JvmStatic fun callSite(): Any {
            for (element in Throwable().stackTrace) {
                val cls = element.className
                if (cls.startsWith("androidx.compose.") || cls.startsWith("unnamed.ComposerImpl") ||
                    cls.startsWith("androidx.activity.compose.") || cls.startsWith("java.") || cls.startsWith("kotlin.")) continue
                return cls + ":" + element.lineNumber
            }
            return "root"
        }
    }
}

/** Reruns every live composition on the main thread after a state change (one rerun for a burst of changes). */
object Recomposer {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val roots = LinkedHashSet<ComposeView>()
    private var scheduled = false

    internal fun register(view: ComposeView) { roots.add(view) }
    internal fun unregister(view: ComposeView) { roots.remove(view) }

    @JvmStatic fun invalidate() {
        synchronized(this) {
            if (scheduled) return
            scheduled = true
        }
        handler.post {
            synchronized(this) { scheduled = false }
            ArrayList(roots).forEach { it.recompose() }
        }
    }
}
