package it.quanolio.shopping.ui.rows.types.games

import com.airbnb.epoxy.ModelCollector

// region EpoxyModel extensions for GameRowListItem
inline fun ModelCollector.gameRowListItem(
    modelInitializer: GameRowListItemBuilder.() -> Unit
) {
    // Creates a GameRowListItem_, applies the caller's settings to it, then adds it to this
    // collector.
    add(GameRowListItem_().apply(modelInitializer))
}
// endregion

// region EpoxyModel extensions for GameRowSingleItem
inline fun ModelCollector.gameRowSingleItem(
    modelInitializer: GameRowSingleItemBuilder.() -> Unit
) {
    add(GameRowSingleItem_().apply(modelInitializer))
}
// endregion
