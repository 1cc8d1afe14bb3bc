package it.quanolio.shopping.ui.signup.activedirectory.viper

import android.app.Activity
import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor
import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting
import com.mateuszkoslacz.moviper.iface.view.ViperView
import io.reactivex.Observable
import io.reactivex.Single
import it.quanolio.shopping.api.model.Guest
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogType
import it.quanolio.shopping.domain.common.model.ProgressDialogState
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.base.BaseModule
import it.quanolio.shopping.ui.signup.activedirectory.ADLoginViewEvents
import it.quanolio.shopping.ui.signup.activedirectory.ADSessionRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration

interface ADLoginContract {
    interface View : ViperView {
        val viewEvents: Observable<ADLoginViewEvents>

        fun updateProgressDialog(state: ProgressDialogState)

        fun updateAlertDialog(state: AlertDialogState)
    }

    interface Interactor : ViperRxInteractor {
        fun getAdAuthConfig(flow: AdAuthStrategy.Flow): Single<AuthorizationServiceConfiguration>

        fun performTokenRequest(authResponse: AuthorizationResponse): Single<ADSessionRequest>

        fun postSessions(request: ADSessionRequest): Single<Session>

        fun updateSession(session: Session): Session

        fun updateGuest(): Single<Guest>

        fun hasUnsetDemographicsFields(): Single<Boolean>

        fun clearHomeTabCache()

        fun startTracking()

        fun signOut()
    }

    interface Routing : ViperRxRouting<Activity> {
        fun goToAuthorizationRequest(serviceConfiguration: AuthorizationServiceConfiguration)

        fun proceedToActivity(hasUnsetDemographicsFields: Boolean)

        fun goBack()
    }

    class Module {
        companion object : BaseModule<Interactor, Routing>() {
            override fun interactor(): Interactor = interactor ?: ADLoginInteractor()

            override fun routing(): Routing = routing ?: ADLoginRouting()
        }
    }
}

enum class ADLoginDialogs : DialogType { ERROR }
