/*
 * Models the backend's rows feed: games with their thumbnail, optional reward and label, posts
 * known by id and update time, and a Loadable wrapper that holds either data or a loading
 * placeholder.
 */
package it.quanolio.shopping.api.model.rows

import it.quanolio.shopping.sdk.models.Media

/** Items of the rows feed, as the backend sends them. */
sealed class RowItem {
    data class Game(
        val id: String,
        val title: String,
        val expires: String,
        val description: String,
        val thumbnail: Media,
        val reward: Reward?,
        val label: String?
    ) : RowItem()

    data class Post(val id: String, val updatedAt: String) : RowItem()

    data class Reward(val title: String, val points: Int)
}

sealed class Loadable<T> {
    data class Data<T>(val data: T) : Loadable<T>()

    class LoadingObject<T> : Loadable<T>()
}
