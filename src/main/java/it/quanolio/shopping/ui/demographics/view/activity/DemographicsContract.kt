/*
 * Declares the VIPER contract of the demographics screen and provides its interactor and routing.
 * The view reports everything as UiEvents and is driven through its methods. The interactor reads
 * and writes the signed-in guest's demographics through the API, refreshes the stored guest and
 * logs analytics events. The routing either moves on to MainActivity or logs out. Module hands out
 * the instances it holds, or new ones.
 */
package it.quanolio.shopping.ui.demographics.view.activity

import android.app.Activity
import android.content.Intent
import com.mateuszkoslacz.moviper.base.interactor.BaseRxInteractor
import com.mateuszkoslacz.moviper.base.routing.BaseRxRouting
import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor
import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting
import com.mateuszkoslacz.moviper.iface.view.ViperView
import io.reactivex.Observable
import io.reactivex.Single
import it.quanolio.shopping.api.model.demographics.DynamicField
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.auth.IAuthFacadeAdapter
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.base.BaseModule
import it.quanolio.shopping.ui.common.event.UiEvent
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

interface DemographicsContract {
    /**
     * uiEvents is the view's only way to report; the other members are commands, or queries
     * answered from its pages.
     */
    interface View : ViperView {
        val uiEvents: Observable<UiEvent>
        val adapterItemCount: Int

        fun setupToolbar(closable: Boolean)
        fun setupDemographicsPages(fields: List<DynamicField>)
        fun showBottomSheetDialog()
        fun hideNavigation()
        fun scrollToNextPage()
        fun hasRequiredFields(): Boolean
        fun displayLogoutDialog()
        fun displayCloseDialog()
        fun isRequiredFieldAtPosition(position: Int): Boolean
        fun hideSkipButton()
        fun showSkipButton()
        fun showLoading()
        fun hideLoading()
        fun scrollToKey(key: String)
        fun showError(message: String, closeButtonText: String)
    }

    interface Interactor : ViperRxInteractor {
        fun getDynamicDemographics(): Single<List<DynamicField>>
        fun sendDynamicDemographics(values: Map<String, String>): Single<List<DynamicField>>
        fun refreshGuest(): Single<Unit>
        fun logDemographicsSkipQuestionEvent(key: String)
        fun logDemographicsDoItLaterEvent()
        fun logDemographicsClosedEvent()
        fun logGuestUpdated()
    }

    interface Routing : ViperRxRouting<Activity> {
        fun proceedToActivity()
        fun logOut()
    }

    class Module {
        companion object : BaseModule<Interactor, Routing>() {
            /**
             * Returns the instance the base module holds, if any. Otherwise each call creates a
             * new DemographicsInteractor; routing below works the same way.
             */
            override fun interactor(): Interactor = interactor ?: DemographicsInteractor()

            override fun routing(): Routing = routing ?: DemographicsRouting()
        }
    }
}

/** The signed-in guest's profile questions on the backend. */
class DemographicsInteractor : BaseRxInteractor(), DemographicsContract.Interactor, KoinComponent {
    private val api: IQuanolioApi by inject()
    private val guestRepository: IGuestRepository by inject()
    private val eventLogger: IEventsLogger by inject()
    /**
     * Read on every call rather than cached, so the next request picks up a change of guest.
     */
    private val guestId get() = AuthFacade.guestId.orEmpty()

    override fun getDynamicDemographics() = api.getDemographics(guestId)

    override fun sendDynamicDemographics(values: Map<String, String>) = api.putDemographics(guestId, values)

    /**
     * The map lambda ends with an assignment, so it returns Unit. That Unit is what the Single
     * emits once the fetched guest is stored locally.
     */
    override fun refreshGuest(): Single<Unit> = api.getGuest(guestId).map { guestRepository.localGuest = it }

    /**
     * Sends the skipped question's key along with the event.
     */
    override fun logDemographicsSkipQuestionEvent(key: String) =
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.DEMOGRAPHICS_SKIP_QUESTION, key)

    override fun logDemographicsDoItLaterEvent() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.DEMOGRAPHICS_DO_IT_LATER)

    override fun logDemographicsClosedEvent() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.DEMOGRAPHICS_CLOSED)

    override fun logGuestUpdated() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.GUEST_UPDATED)
}

class DemographicsRouting : BaseRxRouting<Activity>(), DemographicsContract.Routing, KoinComponent {
    private val authFacadeAdapter: IAuthFacadeAdapter by inject()

    override fun proceedToActivity() {
        // relatedContext is the attached activity; when none is attached nothing happens. finish
        // closes the demographics screen after MainActivity starts, so back from MainActivity does
        // not return here.
        relatedContext?.run {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun logOut() = authFacadeAdapter.logOutAndRestart()
}
