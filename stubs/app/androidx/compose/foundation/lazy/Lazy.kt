// Stand-in for androidx.compose.foundation.lazy: LazyColumn composes all of its items into a scrolling
// column (no laziness), each item in a group keyed by its key.
package androidx.compose.foundation.lazy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.emitLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierElements
import androidx.compose.ui.node.MeasurePolicy
import unnamed.ComposerImpl

interface LazyItemScope

private object LazyItemScopeInstance : LazyItemScope

class LazyListScope internal constructor() {
    internal val items = ArrayList<Pair<Any?, () -> Unit>>()

    fun item(key: Any? = null, contentType: Any? = null, content: LazyItemScope.() -> Unit) {
        items.add(key to { LazyItemScopeInstance.content() })
    }

    /**
     * contentType is ignored here, unlike Compose, which uses it to reuse compositions of
     * same-type items.
     */
    fun items(count: Int, key: ((Int) -> Any)? = null, contentType: (Int) -> Any? = { null }, itemContent: LazyItemScope.(Int) -> Unit) {
        for (index in 0 until count) items.add(key?.invoke(index) to { LazyItemScopeInstance.itemContent(index) })
    }
}

fun <T> LazyListScope.items(items: List<T>, key: ((T) -> Any)? = null, contentType: (T) -> Any? = { null }, itemContent: LazyItemScope.(T) -> Unit) {
    for (item in items) this.items.add(key?.invoke(item) to { LazyItemScopeInstance.itemContent(item) })
}

/** What LazyListState.layoutInfo tells of the items. */
interface LazyListItemInfo {
    val index: Int
}

class LazyListLayoutInfo internal constructor(val totalItemsCount: Int, val visibleItemsInfo: List<LazyListItemInfo>)

/** Every item is composed and shown, so the first item is the first visible one and all count as visible. */
class LazyListState {
    internal var itemCount = 0
    /**
     * Always 0 in this stub, unlike Compose, where it follows the scroll position.
     */
    val firstVisibleItemIndex: Int get() = 0
    val layoutInfo: LazyListLayoutInfo
        get() = LazyListLayoutInfo(itemCount, List(itemCount) { i -> object : LazyListItemInfo { override val index = i } })
}

fun rememberLazyListState(): LazyListState = remember { LazyListState() }

/**
 * reverseLayout is ignored here, unlike Compose, which starts the list at the bottom when it is
 * true.
 */
fun LazyColumn(
    modifier: Modifier = Modifier,
    state: LazyListState? = null,
    contentPadding: PaddingValues = PaddingValues(),
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyListScope.() -> Unit
) {
    val scope = LazyListScope().apply(content)
    state?.itemCount = scope.items.size
    val arrangement = verticalArrangement as Arrangement
    emitLayout(MeasurePolicy(MeasurePolicy.COLUMN, horizontalAlignment.gravity, arrangement.spacing),
        Modifier.fillMaxWidth().then(modifier).then(ModifierElements.VerticalScroll).padding(contentPadding)) {
        val composer = ComposerImpl.requireCurrent()
        scope.items.forEachIndexed { index, (key, itemContent) ->
            composer.startGroup(key ?: index)
            try { itemContent() } finally { composer.endGroup() }
        }
    }
}
