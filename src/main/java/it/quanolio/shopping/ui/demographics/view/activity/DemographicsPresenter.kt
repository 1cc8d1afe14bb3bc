/*
 * Turns the view's UI events into Rx subscriptions for a demographics questionnaire: it loads the
 * dynamic fields, collects the user's answers, and finally sends them, refreshes the guest and
 * routes onward. Two pieces of state are shared between handlers. currentDynamicFields is filled
 * by the OnCreateCalled load and read by the close, error and merge logic. updatedProperties is
 * filled by value-change events, trimmed by skips and read by the update transformer. Submitting,
 * skipping past the last page and retrying all go through handleDemographicsUpdate.
 */
package it.quanolio.shopping.ui.demographics.view.activity

import androidx.annotation.VisibleForTesting
import com.mateuszkoslacz.moviper.base.presenter.BaseRxPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.ofType
import it.quanolio.shopping.R
import it.quanolio.shopping.api.errors.NetworkError
import it.quanolio.shopping.api.errors.networkError
import it.quanolio.shopping.api.model.demographics.DynamicField
import it.quanolio.shopping.api.model.demographics.isRequired
import it.quanolio.shopping.ui.common.event.UiEvent
import it.quanolio.shopping.ui.demographics.ProfileUiEvent
import it.quanolio.shopping.util.L10n
import it.quanolio.shopping.util.observeOnUi
import it.quanolio.shopping.util.subscribeOnIo
import it.quanolio.shopping.util.subscribeSafe
import org.koin.core.component.KoinComponent
import timber.log.Timber

class DemographicsPresenter : BaseRxPresenter<DemographicsContract.View, DemographicsContract.Interactor, DemographicsContract.Routing>(),
        KoinComponent {

    /**
     * Answers entered since the view was attached, keyed by field key. For each key, only the
     * latest value is kept. If the map is non-empty, handleDemographicsUpdate sends a request
     * before refreshing the guest; otherwise it only refreshes.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val updatedProperties = mutableMapOf<String, String>()

    /**
     * The full field list from the last load, including fields that already have answers. It stays
     * empty until the OnCreateCalled fetch emits, so until then the close and error logic treat no
     * field as required.
     */
    private var currentDynamicFields: List<DynamicField> = emptyList()

    override fun createInteractor() = DemographicsContract.Module.interactor()

    override fun createRouting() = DemographicsContract.Module.routing()

    override fun attachView(view: DemographicsContract.View?) {
        super.attachView(view)

        // Each handler filters the same uiEvents stream down to one event type and builds its own
        // subscription. Each result is registered through addSubscription on the base presenter.
        listOf(
                onCreateCalled(view?.uiEvents),
                inputValueChanged(view?.uiEvents),
                lastStepNextClicked(view?.uiEvents),
                nextClicked(view?.uiEvents),
                skipClicked(view?.uiEvents),
                dialogSkipDemographicsClicked(view?.uiEvents),
                retryDialogCloseClicked(view?.uiEvents),
                backNavigationClicked(view?.uiEvents),
                tabSelected(view?.uiEvents),
                tryAgainClicked(view?.uiEvents),
                logOutClicked(view?.uiEvents)
        ).forEach {
            addSubscription(it)
        }
    }

    /**
     * The full list is cached before filtering, so later merges can reuse stored values. For
     * example, with three fields where one is already answered, only two pages are built.
     */
    private fun onCreateCalled(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.OnCreateCalled>()
                    ?.flatMapSingle { interactor.getDynamicDemographics().subscribeOn(Schedulers.io()) }
                    ?.doOnNext { currentDynamicFields = it }
                    // only fields without an answer get a page
                    ?.map { fields -> fields.filter { it.value == null } }
                    ?.observeOnUi()
                    ?.subscribe({
                        // The required check uses only the unanswered fields. The toolbar argument
                        // is true only when none of them is required. With two optional pages, the
                        // bottom sheet is shown; with one page or none, navigation is hidden.
                        val isRequiredSet = it.any { field -> field.isRequired() }
                        view?.setupToolbar(!isRequiredSet)
                        view?.setupDemographicsPages(it)
                        if (it.size > 1) {
                            if (!isRequiredSet) view?.showBottomSheetDialog()

                        } else {
                            view?.hideNavigation()
                        }
                    }, { Timber.e(it) })

    private fun inputValueChanged(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<ProfileUiEvent.ValueChange.Demographics>()
                    ?.subscribeOnIo()
                    ?.observeOnUi()
                    ?.subscribe({
                        // Writing the same key again overwrites the earlier answer, so only the
                        // last value is sent.
                        updatedProperties[it.key] = it.value
                    }, { Timber.e(it) })

    /**
     * The final page's Next starts the send-and-refresh flow.
     */
    private fun lastStepNextClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.LastStepNextClicked>()
                    ?.compose(handleDemographicsUpdate())
                    ?.subscribeOnIo()
                    ?.subscribeSafe()

    /**
     * Each Next event scrolls the view forward one page; nothing is sent here.
     */
    private fun nextClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.NextClicked>()?.map {
                it.currentPosition
            }
                    ?.doOnNext { view?.scrollToNextPage() }
                    ?.subscribeOnIo()
                    ?.subscribe({ Timber.d("Next page") }, { Timber.e(it) })

    /**
     * Removing the key drops any pending answer, so makeUpdatedDemographics falls back to the
     * stored value, if any. The filter lets the event through only on the last page. With 4 items,
     * position 3 reaches 3 >= 3 and triggers the update, while position 1 scrolls and is dropped.
     * Without a view the threshold is -1, so any non-negative position passes.
     */
    private fun skipClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.SkipClicked>()
                    ?.doOnNext { updatedProperties.remove(it.key) }
                    ?.doOnNext { interactor.logDemographicsSkipQuestionEvent(it.key) }
                    // on the last page the update goes through, otherwise move to the next page
                    ?.filter {
                        (it.currentPosition >= (view?.adapterItemCount?.minus(1) ?: -1))
                                .also { endOfList -> if (!endOfList) view?.scrollToNextPage() }
                    }
                    ?.compose(handleDemographicsUpdate())
                    ?.subscribeOnIo()
                    ?.subscribeSafe()

    /**
     * Leaves the flow after logging, without sending the pending answers.
     */
    private fun dialogSkipDemographicsClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.DialogSkipClicked>()
                    ?.doOnNext { interactor.logDemographicsDoItLaterEvent() }
                    ?.subscribeOnIo()
                    ?.subscribe({
                        routing.proceedToActivity()
                    }, { Timber.e(it) })

    private fun retryDialogCloseClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.DialogCloseClicked>()
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                        // Checks the full field list, answered fields included. If any field is
                        // required, the close click does nothing.
                        val isSomeRequired = currentDynamicFields.any { it.isRequired() }

                        if (!isSomeRequired) {
                            interactor.logDemographicsClosedEvent()
                            routing.proceedToActivity()
                        }
                    }, { Timber.e(it) })

    private fun backNavigationClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.BackNavigationClicked>()
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                        // The view decides which dialog appears: a logout dialog when it reports
                        // required fields, and a close dialog otherwise.
                        if (view?.hasRequiredFields() == true) {
                            view?.displayLogoutDialog()
                        } else {
                            view?.displayCloseDialog()
                        }
                    }, { Timber.e(it) })

    private fun tabSelected(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.TabSelected>()
                    ?.map { it.position }
                    ?.map { view?.isRequiredFieldAtPosition(it) }
                    ?.subscribeSafe {
                        // The mapped value is a nullable Boolean. When there is no view, the value
                        // is null and the skip button is shown.
                        if (it == true) {
                            view?.hideSkipButton()
                        } else {
                            view?.showSkipButton()
                        }
                    }

    /**
     * Retries reuse the same transformer, so they also resend any pending answers.
     */
    private fun tryAgainClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.TryAgainClicked>()
                    ?.compose(handleDemographicsUpdate())
                    ?.subscribeOnIo()
                    ?.subscribeSafe()

    private fun logOutClicked(uiEvents: Observable<UiEvent>?) =
            uiEvents?.ofType<DemographicsEvent.LogOutClicked>()
                    ?.subscribeSafe { routing.logOut() }

    // sends the changed answers (if any), refreshes the guest and keeps retrying after showing the error
    private fun handleDemographicsUpdate() = ObservableTransformer<Any, Unit> {
        // Each upstream event starts one Single. With answers, the merged map is sent and then
        // refreshGuest runs; otherwise only refreshGuest runs. Loading is shown from subscribe
        // until success or error. On success, the guest update is logged and the user is routed
        // onward.
        it.flatMapSingle {
            (if (updatedProperties.isNotEmpty()) {
                val updatedDemographics = makeUpdatedDemographics()

                interactor.sendDynamicDemographics(updatedDemographics)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap { interactor.refreshGuest() }

            } else interactor.refreshGuest().subscribeOn(Schedulers.io()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view?.showLoading() }
                    .doFinally { view?.hideLoading() }
                    .doOnSuccess {
                        interactor.logGuestUpdated()
                        routing.proceedToActivity()
                    }
        }.retryWhen {
            // After an error, the handling below runs and then retryWhen resubscribes to the
            // upstream event stream. The flow therefore stays alive and waits for the next click
            // instead of terminating.
            it.doOnNext { throwable ->
                val networkError = throwable.networkError
                if (networkError.custom is NetworkError.Custom.Validation) {
                    // Scrolls to the first field key in the validation error. A null first key
                    // becomes an empty string.
                    view?.scrollToKey(networkError.custom.fields.first() ?: "")
                } else {
                    view?.showError(
                            networkError.message,
                            if (currentDynamicFields.any { it.isRequired() }) {
                                L10n(R.string.cancel)
                            } else {
                                L10n(R.string.dirty_profile_settings_close_without_saving)
                            }
                    )
                }
            }
        }
    }

    /**
     * Builds the payload from the user's answers, then adds stored values for keys the user did
     * not touch. Stored null values are left out. For example, stored {age=30, city=null} and
     * updated {city=Rome} give {city=Rome, age=30}.
     */
    private fun makeUpdatedDemographics(): MutableMap<String, String> {
        val updatedDemographics = mutableMapOf<String, String>().apply {
            putAll(updatedProperties)
        }

        currentDynamicFields.forEach {
            if (!updatedProperties.containsKey(it.key) && it.value != null) {
                updatedDemographics[it.key] = it.value
            }
        }
        return updatedDemographics
    }
}
