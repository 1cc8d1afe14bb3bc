/*
 * Defines the events the game screen view sends to its view model: game load success or failure,
 * dialog button clicks, exit, and lifecycle resume and pause.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.model.DialogType

sealed interface GameScreenUiEvent {
    object GameLoaded : GameScreenUiEvent

    object GameError : GameScreenUiEvent

    data class DialogButtonClicked(val dialogType: DialogType, val dialogButtonType: DialogButtonType) : GameScreenUiEvent

    object GameExit : GameScreenUiEvent

    object OnResume : GameScreenUiEvent

    object OnPause : GameScreenUiEvent
}
