/*
 * Defines the VIPER contract for the upgrade screen. The View sends user events and shows text and
 * dialogs, the Interactor supplies texts and sign-out and records analytics events, and Routing
 * opens the login flow. Module's companion supplies the interactor and routing.
 */
package it.quanolio.shopping.ui.upgrade.viper

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.reactivex.Observable
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.base.BaseModule
import it.quanolio.shopping.ui.rows.helper.ILifeCycleEventsSource
import it.quanolio.shopping.ui.upgrade.UpgradeViewEvents
import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting
import com.hannesdorfmann.mosby.mvp.MvpView
import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor

interface UpgradeContract {
    interface View : MvpView,
        ILifeCycleEventsSource {

        val viewEvents: Observable<UpgradeViewEvents>

        fun setSubtitle(text: String)

        fun showDscTermsDialog(message: String)

        fun dismissDscTermsDialog()

        fun updateAlertDialog(state: AlertDialogState)
        val args: Bundle
        fun getContext(): Context
    }

    interface Interactor: ViperRxInteractor {
        fun signOut()
        fun getSubtitle(): String
        fun getConsentDialogText(): String
        /**
         * Unlike the dialog text, the consent URL may be null.
         */
        fun getConsentUrl(): String?

        //logging
        fun logUpgradeSignIn()
        fun logUpgradeSignUp()
        fun logUpgradeSignOut()
        fun logUpgradeTermsAccept()
        fun logUpgradeTermsDecline()
        fun logStartView()

        fun logStopView()
        fun logClickedDeletePointsNo()
        fun logClickedDeletePointsYes()
    }

    interface Routing : ViperRxRouting<Activity> {

        fun getRelatedContext(): Context?
        fun isContextAttached(): Boolean

        fun goToLogin(flow: AdAuthStrategy.Flow)
    }

    class Module {
        companion object : BaseModule<Interactor, Routing>() {
            override fun interactor(): Interactor {
                // Returns the instance held by BaseModule if one is set; otherwise it builds a new
                // UpgradeInteractor on every call, and routing() does the same with
                // UpgradeRouting.
                return interactor ?: UpgradeInteractor()
            }

            override fun routing(): Routing {
                return routing ?: UpgradeRouting()
            }
        }
    }
}
