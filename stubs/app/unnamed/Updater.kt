// Stand-in for the hidden-name Compose node helpers (runtime Updater, ComposeUiNode.Companion and its
// setters, the key-hash outline, ComposedModifierKt.materialize): they write into the node being built.
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.MeasurePolicy
import androidx.compose.ui.platform.LocalContext

/** ComposeUiNode.Constructor: makes the node that createNode() inserts. */
class NodeFactory internal constructor() : () -> LayoutNode {
    override fun invoke(): LayoutNode = LayoutNode()
}

/** A ComposeUiNode setter: writes one value into a node. */
class NodeSetter internal constructor(private val apply: (LayoutNode, Any?) -> Unit) : (LayoutNode, Any?) -> Unit {
    override fun invoke(node: LayoutNode, value: Any?) = apply(node, value)
}

/** The node op applied after the key hash (it has nothing to do in the stand-in). */
class ModifierUpdate internal constructor(private val apply: (LayoutNode) -> Unit) : (LayoutNode) -> Unit {
    override fun invoke(node: LayoutNode) = apply(node)
}

/** ComposeUiNode.Companion. */
object NodeOps {
    @JvmField val CONSTRUCTOR = NodeFactory()
    @JvmField val SET_MEASURE_POLICY = NodeSetter { node, value -> node.measurePolicy = value as MeasurePolicy }
    @JvmField val SET_LOCALS = NodeSetter { _, _ -> }
    @JvmField val SET_KEY_HASH = NodeSetter { _, _ -> }
    @JvmField val SET_MODIFIER = NodeSetter { node, value -> node.modifier = value as Modifier }
    @JvmField val APPLY_MODIFIER = ModifierUpdate { }
}

/** Updater (set, the key-hash block, the node op after it) and stringResource, as the callers pass them. */
object Updater {
    @JvmStatic fun set(composer: Composer, setter: NodeSetter, value: Any?) = setter((composer as ComposerImpl).currentNode, value)

    @JvmStatic fun setCompositeKeyHash(composer: Composer, hash: Int, setter: NodeSetter) = set(composer, setter, hash)

    @JvmStatic fun applyModifier(composer: Composer, update: ModifierUpdate) = update((composer as ComposerImpl).currentNode)

    @JvmStatic fun stringResource(id: Int, composer: Composer): String = (composer as ComposerImpl).consume(LocalContext).getString(id)
}

/** Outlined helpers: the key-hash block with the op after it, and a string concatenation. */
object ComposeHelpers {
    @JvmStatic fun applyKeyHash(hash: Int, composer: Composer, setter: NodeSetter, applyComposer: Composer, update: ModifierUpdate) {
        Updater.setCompositeKeyHash(composer, hash, setter)
        Updater.applyModifier(applyComposer, update)
    }

    @JvmStatic fun concat(first: String, second: String): String = first + second
}

/** ComposedModifierKt: the stand-in's modifiers are plain element lists, so there is nothing to materialize. */
object ModifierMaterializer {
    @JvmStatic fun materialize(composer: Composer, modifier: Modifier): Modifier = modifier
}
