package it.quanolio.shopping.ui.signup.activedirectory.viper

import com.mateuszkoslacz.moviper.base.presenter.BaseRxPresenter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers
import it.quanolio.shopping.R
import it.quanolio.shopping.api.errors.getNetworkError
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.Dismissed
import it.quanolio.shopping.domain.common.model.ProgressDialogState
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.signup.activedirectory.ADLoginViewEvents
import it.quanolio.shopping.util.L10n
import it.quanolio.shopping.util.subscribeSafe
import org.koin.core.component.KoinComponent

/**
 * Presenter for AD integration, specifically:
 * Bind to RxJava Observables created in [ADLoginContract.View] the login-specific streams of events
 * Handle the events related to authentication flow, specifically successful login and authentication service error
 * Indicate route [ADLoginContract.Routing] to next Onboarding step
 *
 */
class ADLoginPresenter(val flow: AdAuthStrategy.Flow) :
    BaseRxPresenter<ADLoginContract.View, ADLoginContract.Interactor, ADLoginContract.Routing>(), KoinComponent {

    override fun createInteractor(): ADLoginContract.Interactor = ADLoginContract.Module.interactor()
    override fun createRouting(): ADLoginContract.Routing = ADLoginContract.Module.routing()

    private fun showLoadingDialog() = view?.updateProgressDialog(ProgressDialogState.Shown)

    private fun hideLoadingDialog() = view?.updateProgressDialog(Dismissed)

    /**
     * The dialog must be shown on the main thread before the config fetch moves to io. If the
     * fetch fails, the screen is left and this stream ends.
     */
    private fun loadConfig(events: Observable<ADLoginViewEvents>): Disposable =
        events.ofType<ADLoginViewEvents.OnViewCreated>()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { showLoadingDialog() }
            .observeOn(Schedulers.io())
            .flatMapSingle { interactor.getAdAuthConfig(flow) }
            .subscribeSafe(
                onNext = { routing.goToAuthorizationRequest(it) },
                onError = { routing.goBack() }
            )

    /**
     * A failed authorization result closes the loading dialog and leaves the screen without trying
     * any token request.
     */
    private fun onActivityResultErrorGoBack(events: Observable<ADLoginViewEvents>): Disposable =
        events.ofType<ADLoginViewEvents.OnActivityResultError>()
            .subscribeSafe(onNext = { hideLoadingDialog(); routing.goBack() })


    /**
     * Confirming the error dialog signs out whatever partial session the failed chain left.
     */
    private fun onErrorSignOut(events: Observable<ADLoginViewEvents>): Disposable =
        events.ofType<ADLoginViewEvents.OnErrorDialogPressed>().subscribeSafe(onNext = { interactor.signOut() })

    /**
     * retry() resubscribes after any failure, so a later OnActivityResult starts the chain again
     * instead of being dropped. The loading dialog is closed and the error dialog shown first, in
     * doOnError on the main thread.
     * Steps run in order: token, then session, then guest update, then the demographics check. The
     * Boolean from the last step chooses the next screen.
     */
    private fun performAuthentication(events: Observable<ADLoginViewEvents>): Disposable =
        events.ofType<ADLoginViewEvents.OnActivityResult>()
            .observeOn(Schedulers.io())
            .flatMapSingle { interactor.performTokenRequest(it.authResponse).subscribeOn(Schedulers.io()) }
            .flatMapSingle { interactor.postSessions(it).subscribeOn(Schedulers.io()) }
            .map { interactor.updateSession(it) }
            .flatMapSingle { interactor.updateGuest() }
            .flatMapSingle { interactor.hasUnsetDemographicsFields().subscribeOn(Schedulers.io()) }
            // clean the HomeTab cache
            .doOnNext { interactor.clearHomeTabCache() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { hideLoadingDialog(); showErrorDialog(it.getNetworkError().message) }
            .doOnNext {
                // This closes the progress dialog opened in loadConfig. Navigation only happens
                // after the whole chain succeeds.
                hideLoadingDialog()
                interactor.startTracking()
                routing.proceedToActivity(it)
            }.retry().subscribe()

    override fun attachView(view: ADLoginContract.View?) {
        super.attachView(view)

        // Streams are bound only when a view is present. All four filter the same viewEvents by
        // event type.
        view?.let {
            listOf(
                loadConfig(view.viewEvents),
                performAuthentication(view.viewEvents),
                onActivityResultErrorGoBack(view.viewEvents),
                onErrorSignOut(it.viewEvents)
            ).forEach { addSubscription(it) }
        }
    }

    /**
     * The message may be null, leaving the dialog body empty.
     */
    private fun showErrorDialog(message: String?) {
        view?.updateAlertDialog(
            AlertDialogState.Shown(
                type = ADLoginDialogs.ERROR,
                positiveButtonConfig = DialogButtonConfig.Shown(L10n(R.string.ok)),
                title = L10n(R.string.error_occurred),
                message = message
            )
        )
    }
}
