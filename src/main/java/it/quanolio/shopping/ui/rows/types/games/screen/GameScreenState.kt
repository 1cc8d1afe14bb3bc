/*
 * Holds the game screen's UI state: the game's fetched HTML, null until loaded.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

data class GameScreenState(
    val htmlContent: String? = null,
)
