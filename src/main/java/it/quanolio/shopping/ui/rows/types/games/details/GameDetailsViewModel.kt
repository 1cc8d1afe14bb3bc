/*
 * View model for the game details screen. It parses the game from the JSON string it receives,
 * builds a fixed UI state from it, and turns screen events into navigation or analytics calls.
 * Opening the game emits the original string again, not a re-serialized item.
 */
package it.quanolio.shopping.ui.rows.types.games.details

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import it.quanolio.shopping.R
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.domain.reward.IMapRewardToItemCardUseCase
import it.quanolio.shopping.ui.navigation.NavigationViewModel
import it.quanolio.shopping.util.L10n
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GameDetailsViewModel(
    val serializedItem: String,
    mapRewardToItemCard: IMapRewardToItemCardUseCase,
    val eventLogger: IEventsLogger,
    val gson: Gson
) : NavigationViewModel<GameDetailsDestinations>() {

    /**
     * Parsed during construction. gson is already set at this point because constructor properties
     * are assigned before body initializers run. Invalid JSON makes Gson throw, so construction
     * fails.
     */
    private val item = deserializeItem(serializedItem)

    /**
     * The state is set once here and is not updated anywhere else in this class.
     */
    private val _uiState = MutableStateFlow(
        GameDetailsState(
            image = item.thumbnail,
            titleText = item.title,
            expiresText = item.expires,
            descriptionText = item.description,
            itemCard = mapRewardToItemCard(item.reward),
            buttonText = L10n(R.string.open_the_game)
        )
    )

    val uiState: StateFlow<GameDetailsState> = _uiState.asStateFlow()

    private fun deserializeItem(serializedItem: String): RowItem.Game {
        return gson.fromJson(
            serializedItem,
            object : TypeToken<RowItem.Game>() {}.type
        )
    }

    fun onViewEvent(event: GameDetailsUiEvent) {
        when (event) {
            is GameDetailsUiEvent.OpenGameClicked -> emitNavigationEvent(GameDetailsDestinations.OpenGame(serializedItem))
            GameDetailsUiEvent.OnResume -> eventLogger.logScreenStarted(AnalyticsEvent.ScreenEnum.GAME)
            // Pause logs the stop together with the item's id and title, while resume logs only
            // the screen.
            GameDetailsUiEvent.OnPause -> eventLogger.logScreenStopped(AnalyticsEvent.ScreenEnum.GAME, item.id, item.title)
        }
    }
}
