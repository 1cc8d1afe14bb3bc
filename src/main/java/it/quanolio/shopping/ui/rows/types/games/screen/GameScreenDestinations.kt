/*
 * Declares the game screen's only navigation destination, which closes the screen.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

import it.quanolio.shopping.ui.navigation.ScreenDestination

internal sealed interface GameScreenDestinations : ScreenDestination  {

    object Close : GameScreenDestinations

}
