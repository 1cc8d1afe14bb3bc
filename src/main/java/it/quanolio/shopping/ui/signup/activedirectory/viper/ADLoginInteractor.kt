package it.quanolio.shopping.ui.signup.activedirectory.viper

import com.mateuszkoslacz.moviper.base.interactor.BaseRxInteractor
import io.reactivex.Single
import it.quanolio.shopping.api.model.Guest
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.auth.IAuthFacadeAdapter
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.ui.signup.activedirectory.ADSessionRequest
import it.quanolio.shopping.ui.signup.activedirectory.IAdAuthServiceFacade
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import net.openid.appauth.AuthorizationResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ADLoginInteractor : BaseRxInteractor(), ADLoginContract.Interactor, KoinComponent {
    private val adAuthFacade: IAdAuthServiceFacade by inject()
    private val api: IQuanolioApi by inject()
    private val guestRepository: IGuestRepository by inject()
    private val authFacadeAdapter: IAuthFacadeAdapter by inject()
    private val eventLogger: IEventsLogger by inject()

    override fun getAdAuthConfig(flow: AdAuthStrategy.Flow) = adAuthFacade.getAuthConfig(flow)

    override fun performTokenRequest(authResponse: AuthorizationResponse) = adAuthFacade.performTokenRequest(authResponse)

    override fun postSessions(request: ADSessionRequest) = api.postSessions(request)

    override fun updateSession(session: Session): Session = session.also { AuthFacade.updateSession(it) }

    override fun updateGuest(): Single<Guest> =
        api.getGuest(AuthFacade.guestId.orEmpty()).doOnSuccess { guestRepository.localGuest = it }

    override fun hasUnsetDemographicsFields(): Single<Boolean> =
        api.getDemographics(AuthFacade.guestId.orEmpty()).map { fields -> fields.any { it.value == null } }

    /** The home tab keeps no cache of its own in this app. */
    override fun clearHomeTabCache() = Unit

    override fun startTracking() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.LOGGED_IN, AuthFacade.guestId)

    override fun signOut() = authFacadeAdapter.logOutAndRestart()
}
