/*
 * ItemViewModel implements this, exposing its row's item as item.
 */
package app.feed

/**
 * A row model that carries one item, as the item action bar binds it.
 */
interface DefaultViewModel<T> {
    val item: T
}
