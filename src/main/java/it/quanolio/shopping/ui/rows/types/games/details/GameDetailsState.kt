/*
 * Display values for the game details screen, built once by the view model; itemCard is nullable.
 */
package it.quanolio.shopping.ui.rows.types.games.details

import it.quanolio.shopping.sdk.models.Media
import it.quanolio.shopping.ui.composables.common.RowRewardCardConfig

data class GameDetailsState(
    val image: Media,
    val titleText: String,
    val expiresText: String,
    val descriptionText: String,
    val itemCard: RowRewardCardConfig?,
    val buttonText: String
)
