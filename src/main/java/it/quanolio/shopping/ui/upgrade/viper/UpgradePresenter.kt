/*
 * Drives the upgrade screen. When a view attaches, the presenter sets the subtitle once and then
 * subscribes to the view's event and lifecycle streams, sending each click to the interactor for
 * analytics and then to dialogs or navigation. Sign-up and already-upgraded clicks both open the
 * terms dialog, but each first stores its auth flow in the shared flow field. Accepting the terms
 * later reads that field to start login, so the click has to come before the accept. Declining the
 * terms or tapping sign out shows a confirmation dialog whose negative button is the one that
 * signs out.
 */
package it.quanolio.shopping.ui.upgrade.viper

import com.mateuszkoslacz.moviper.base.presenter.BaseRxPresenter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import it.quanolio.shopping.R
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.usecase.IGetStringUseCase
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.rows.helper.ViewLifecycleEvent
import it.quanolio.shopping.ui.upgrade.UpgradeDialogs
import it.quanolio.shopping.ui.upgrade.UpgradeViewEvents
import it.quanolio.shopping.util.subscribeSafe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.schedulers.Schedulers

class UpgradePresenter :
    BaseRxPresenter<UpgradeContract.View, UpgradeContract.Interactor, UpgradeContract.Routing>(), KoinComponent {

    private val getString: IGetStringUseCase by inject()

    /**
     * Holds the flow chosen by the latest sign-up or already-upgraded click. A terms acceptance
     * with no earlier click uses the sign-up default.
     */
    private var flow: AdAuthStrategy.Flow = AdAuthStrategy.Flow.B2C_1_SIGNUP

    private fun alreadyUpgraded(events: Observable<UpgradeViewEvents>): Disposable {
        return events.ofType(UpgradeViewEvents.AlreadyUpgradedClicked::class.java)
            .subscribeSafe {
                // Set before the dialog opens, so a later Positive click on the terms dialog logs
                // in with the sign-in flow.
                flow = AdAuthStrategy.Flow.B2C_1_SIGNIN
                interactor.logUpgradeSignIn()
                view?.showDscTermsDialog(interactor.getConsentDialogText())
            }
    }

    private fun dialogButtonClicked(events: Observable<UpgradeViewEvents>): Disposable {
        return events.ofType(UpgradeViewEvents.DialogButtonClicked::class.java)
            .subscribeSafe {
                // Any dialog and button pair not listed here falls through and does nothing.
                when {
                    it.dialogType == UpgradeDialogs.TERMS && it.dialogButtonType == DialogButtonType.Positive -> {
                        interactor.logUpgradeTermsAccept()
                        // Uses whichever flow the preceding sign-up or already-upgraded click
                        // stored.
                        routing.goToLogin(flow)
                        view?.dismissDscTermsDialog()
                    }
                    it.dialogType == UpgradeDialogs.TERMS && it.dialogButtonType == DialogButtonType.Negative -> {
                        interactor.logUpgradeTermsDecline()
                        view?.dismissDscTermsDialog()
                        // Declining the terms does not leave the screen. Instead it offers
                        // sign-out through the same confirmation dialog the sign-out button shows.
                        showSignOutConfirmationDialog()
                    }
                    // In the sign-out confirmation the negative button confirms signing out
                    it.dialogType == UpgradeDialogs.SIGN_OUT_CONFIRMATION && it.dialogButtonType == DialogButtonType.Negative -> {
                        interactor.logClickedDeletePointsYes()
                        interactor.signOut()
                    }
                    it.dialogType == UpgradeDialogs.SIGN_OUT_CONFIRMATION && it.dialogButtonType == DialogButtonType.Positive -> {
                        // The positive button here keeps the user signed in, so only the analytics
                        // event is sent.
                        interactor.logClickedDeletePointsNo()
                    }
                }
            }
    }

    private fun logStartStopView(lifecycle: Observable<ViewLifecycleEvent>): Disposable {
        return lifecycle
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // Lifecycle events other than AfterOnStart and BeforeOnStop pass through without
                // logging.
                if (it == ViewLifecycleEvent.AfterOnStart) {
                    interactor.logStartView()
                } else if (it == ViewLifecycleEvent.BeforeOnStop) {
                    interactor.logStopView()
                }
            }
            .subscribeSafe()
    }

    private fun showSignOutConfirmationDialog() {
        // The SIGN_OUT_CONFIRMATION id lets dialogButtonClicked tell these buttons apart from the
        // terms dialog's. The strings are resolved each time the dialog is shown.
        view?.updateAlertDialog(
            AlertDialogState.Shown(
                UpgradeDialogs.SIGN_OUT_CONFIRMATION,
                positiveButtonConfig = DialogButtonConfig.Shown(getString(R.string.dsc_confirmation_dialog_positive)),
                negativeButtonConfig = DialogButtonConfig.Shown(getString(R.string.dsc_confirmation_dialog_negative)),
                title = getString(R.string.dsc_confirmation_dialog_title),
                message = getString(R.string.dsc_confirmation_dialog_message)
            )
        )
    }

    private fun signOut(events: Observable<UpgradeViewEvents>): Disposable {
        return events.ofType(UpgradeViewEvents.SignOutClicked::class.java)
            .doOnNext {
                // The click is logged before the confirmation appears. The actual sign-out waits
                // for the dialog's negative button.
                interactor.logUpgradeSignOut()
            }
            .subscribeSafe {
                showSignOutConfirmationDialog()
            }
    }

    private fun signUp(events: Observable<UpgradeViewEvents>): Disposable {
        return events.ofType(UpgradeViewEvents.SignUpClicked::class.java)
            .subscribeSafe {
                flow = AdAuthStrategy.Flow.B2C_1_SIGNUP
                interactor.logUpgradeSignUp()
                view?.showDscTermsDialog(interactor.getConsentDialogText())
            }
    }


    override fun attachView(view: UpgradeContract.View) {
        // super.attachView runs first so the view reference used by setDynamicText and the event
        // streams is set. Each subscription is then handed to addSubscription, so the base
        // presenter can dispose of it.
        super.attachView(view)
        setDynamicText()
        arrayOf(
            signOut(view.viewEvents),
            signUp(view.viewEvents),
            dialogButtonClicked(view.viewEvents),
            alreadyUpgraded(view.viewEvents),
            logStartStopView(view.lifecycleEvents)
        ).forEach { addSubscription(it) }
    }

    override fun createInteractor() = UpgradeContract.Module.interactor()

    override fun createRouting() = UpgradeContract.Module.routing()

    private fun setDynamicText() {
        view?.setSubtitle(interactor.getSubtitle())
    }

}
