/*
 * Navigation targets from the game details screen; OpenGame carries the game as its serialized
 * string.
 */
package it.quanolio.shopping.ui.rows.types.games.details

import it.quanolio.shopping.ui.navigation.ScreenDestination

sealed interface GameDetailsDestinations : ScreenDestination {
    data class OpenGame(val serializedItem: String) : GameDetailsDestinations
}
