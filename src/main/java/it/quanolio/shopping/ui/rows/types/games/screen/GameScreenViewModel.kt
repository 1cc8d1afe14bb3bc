/*
 * Drives the game screen. On construction it decodes the serialized game row item from JSON and
 * fetches that game's HTML from the API on the io scheduler, publishing the body into uiState.
 * Loading and error dialogs go through the delegated LoadingErrorDialogDelegate, and leaving is
 * emitted as GameScreenDestinations.Close. onViewEvent maps the view's events to retries,
 * navigation or analytics screen start and stop calls. Fetch subscriptions share one
 * CompositeDisposable, which is disposed when the view model is cleared.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import it.quanolio.shopping.R
import it.quanolio.shopping.api.quanolio.ConsumerApi
import it.quanolio.shopping.api.errors.getNetworkError
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.ui.dialogs.ErrorDialogTypes
import it.quanolio.shopping.ui.dialogs.ILoadingErrorDialogDelegate
import it.quanolio.shopping.ui.dialogs.LoadingErrorDialogDelegate
import it.quanolio.shopping.ui.navigation.NavigationViewModel
import it.quanolio.shopping.util.L10n
import it.quanolio.shopping.util.subscribeSafe
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class GameScreenViewModel(
    serializedItem: String,
    private val api: ConsumerApi,
    val eventLogger: IEventsLogger,
    val gson: Gson,
) : NavigationViewModel<GameScreenDestinations>(),
    ILoadingErrorDialogDelegate by LoadingErrorDialogDelegate() {
    /**
     * Initializers run in declaration order, so item, _uiState and compositeDisposable must stay
     * above the init block that calls loadGame.
     */
    private val item = deserializeItem(serializedItem)

    private val _uiState = MutableStateFlow(GameScreenState())
    val uiState: StateFlow<GameScreenState> = _uiState.asStateFlow()

    /**
     * Each loadGame call, including each retry, adds its subscription here.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * gson is a constructor property, so it is already set when the item initializer calls this;
     * malformed JSON makes Gson throw during construction.
     */
    private fun deserializeItem(serializedItem: String): RowItem.Game = gson.fromJson(
        serializedItem,
        object : TypeToken<RowItem.Game>() {}.type
    )

    init {
        loadGame()
    }

    /**
     * The loading indicator is shown first; success dismisses it, while failure leaves dismissal
     * to the error dialog flow.
     */
    private fun loadGame() {
        showLoading()
        compositeDisposable.add(api
            .getGame(item.id)
            .subscribeOn(Schedulers.io())
            .subscribeSafe(
                doOnSuccess = {
                    _uiState.value = uiState.value.copy(htmlContent = it.string())
                    dismissLoading()
                },
                doOnError = { rawError ->
                    showErrorDialog(getNetworkError(rawError).message)
                },
            ))
    }

    fun onViewEvent(event: GameScreenUiEvent) {
        when (event) {
            is GameScreenUiEvent.GameLoaded -> dismissLoading()

            is GameScreenUiEvent.GameError -> showErrorDialog(L10n(R.string.error_unknown_try_again))

            is GameScreenUiEvent.DialogButtonClicked -> {
                // Only server-error dialogs are handled: Positive dismisses the dialog and
                // refetches, Negative closes the screen, and other dialog types or buttons do
                // nothing.
                if (event.dialogType == ErrorDialogTypes.SERVER_ERROR) {
                    if (event.dialogButtonType == DialogButtonType.Positive) {
                        dismissErrorDialog()
                        loadGame()
                    } else if (event.dialogButtonType == DialogButtonType.Negative) {
                        emitNavigationEvent(GameScreenDestinations.Close)
                    }
                }
            }

            is GameScreenUiEvent.GameExit -> {
                emitNavigationEvent(GameScreenDestinations.Close)
            }

            is GameScreenUiEvent.OnResume -> {
                eventLogger.logScreenStarted(AnalyticsEvent.ScreenEnum.GAME_PLAY)
            }

            is GameScreenUiEvent.OnPause -> {
                // The stop event carries the game's id and title, while the start event on resume
                // sends only the screen name.
                eventLogger.logScreenStopped(
                    screenName = AnalyticsEvent.ScreenEnum.GAME_PLAY,
                    sourceId = item.id,
                    source = item.title,
                )
            }
        }
    }

    /**
     * Disposing before super stops pending fetch callbacks from updating state once the view model
     * is cleared.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
