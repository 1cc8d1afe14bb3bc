/*
 * Drives the point-expiry screen: on construction it loads the points expiry data from the
 * consumer API and publishes Loading, Loaded or Error states through screenState. It also listens
 * to the error dialog events on uiEvents, where close switches to CloseActivity and retry runs the
 * same load pipeline again. All subscriptions share one CompositeDisposable that is disposed in
 * onCleared, and screen start and stop are logged to the events logger.
 */
package it.quanolio.shopping.ui.point_expiry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import it.quanolio.shopping.api.quanolio.ConsumerApi
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import it.quanolio.shopping.util.subscribeSafe

class PointExpiryViewModel(
    private val uiEvents: Observable<PointExpiryUiEvents>,
    private val api: ConsumerApi,
    private val eventLogger: IEventsLogger
) : ViewModel() {

    /**
     * Starts at Loading so an observer attached before the first emission already sees a state.
     */
    private val _screenState = MutableLiveData<PointExpiryScreenState>(PointExpiryScreenState.Loading)
    val screenState: LiveData<PointExpiryScreenState>
        get() = _screenState
    private val compositeDisposable = CompositeDisposable()

    init {
        compositeDisposable.addAll(
            loadPointsExpiry().subscribe(),
            onCloseButtonClicked(),
            onRetry()
        )
        eventLogger.logScreenStarted(AnalyticsEvent.ScreenEnum.POINT_EXPIRY)
    }


    /**
     * Each run emits Loading first, then Loaded or Error, so a retry shows Loading again;
     * onErrorReturn turns a failure into a value, so the retry stream stays alive.
     */
    private fun loadPointsExpiry() =
        api.getPointsExpiry()
            .toObservable()
            .map<PointExpiryScreenState> { PointExpiryScreenState.Loaded(it) }
            .startWith(PointExpiryScreenState.Loading)
            .onErrorReturn { PointExpiryScreenState.Error(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { _screenState.value = it }

    private fun onCloseButtonClicked() =
        uiEvents.ofType(PointExpiryUiEvents.ErrorDialogCloseClicked::class.java)
            .subscribeSafe {
                _screenState.value = PointExpiryScreenState.CloseActivity
            }

    private fun onRetry() =
        uiEvents.ofType(PointExpiryUiEvents.ErrorDialogRetryClicked::class.java)
            .flatMap { loadPointsExpiry() }
            .subscribeSafe()


    override fun onCleared() {
        eventLogger.logScreenStopped(AnalyticsEvent.ScreenEnum.POINT_EXPIRY)
        // Disposing stops any load still in flight and both dialog event listeners.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
        super.onCleared()
    }
}
