/*
 * User and lifecycle events that the game details screen sends to its view model.
 */
package it.quanolio.shopping.ui.rows.types.games.details

sealed interface GameDetailsUiEvent {
    object OpenGameClicked : GameDetailsUiEvent
    object OnResume : GameDetailsUiEvent
    object OnPause : GameDetailsUiEvent
}
