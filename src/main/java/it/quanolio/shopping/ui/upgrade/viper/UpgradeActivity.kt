/*
 * Runs the upgrade screen, where the user can sign up, say they have already upgraded, or sign
 * out. Every click on its buttons, on the consent dialog and on alert dialog buttons becomes an
 * UpgradeViewEvents value pushed on the single viewEvents subject. UpgradePresenter, created in
 * createPresenter, sits on the other side, and the screen is changed back only through
 * setSubtitle, the consent dialog methods and updateAlertDialog. onCreate sets up the top bar,
 * theme and click listeners, and the consent dialog is built only the first time it is shown.
 */
package it.quanolio.shopping.ui.upgrade.viper

import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import it.quanolio.shopping.R
import it.quanolio.shopping.delegate.AlertDialogDelegate
import it.quanolio.shopping.delegate.IAlertDialogDelegate
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.ui.base.topbar.StatusbarConfig
import it.quanolio.shopping.ui.base.topbar.ToolbarConfig
import it.quanolio.shopping.ui.base.topbar.configTopBar
import it.quanolio.shopping.ui.dialogs.privacy.Action
import it.quanolio.shopping.ui.dialogs.privacy.Config
import it.quanolio.shopping.ui.dialogs.privacy.ConsentDialog
import it.quanolio.shopping.ui.dialogs.privacy.IConsentDialog
import it.quanolio.shopping.ui.rows.helper.ILifeCycleEventsEmitter
import it.quanolio.shopping.ui.rows.helper.LifeCycleEventsEmitter
import it.quanolio.shopping.ui.upgrade.UpgradeDialogs
import it.quanolio.shopping.ui.upgrade.UpgradeViewEvents
import it.quanolio.shopping.util.widgets.QuanolioButton
import it.quanolio.shopping.util.widgets.UIUtils
import it.quanolio.shopping.ui.base.BaseMvpActivity
import io.reactivex.subjects.PublishSubject
import com.hannesdorfmann.mosby.mvp.MvpPresenter

class UpgradeActivity :
    BaseMvpActivity<UpgradeContract.View>(),
    UpgradeContract.View, ILifeCycleEventsEmitter by LifeCycleEventsEmitter() {

    /**
     * A PublishSubject has no replay: events sent before anything subscribes are dropped, so a
     * click that comes before the subscription is lost.
     */
    override val viewEvents = PublishSubject.create<UpgradeViewEvents>()

    private val signUpButton: QuanolioButton by lazy { findViewById<QuanolioButton>(R.id.sign_up_button) }

    private val alreadyUpgradedButton: TextView by lazy { findViewById<TextView>(R.id.already_upgraded_button) }

    private val signOutButton: TextView by lazy { findViewById<TextView>(R.id.sign_out_button) }

    /**
     * Lazy so that context is read on first use rather than when the object is built; the callback
     * passes the delegate's dialog type and button type on as a DialogButtonClicked event.
     */
    private val alertDialogDelegate: IAlertDialogDelegate by lazy {
        AlertDialogDelegate(
            context, { dialogType, buttonType ->
                viewEvents.onNext(UpgradeViewEvents.DialogButtonClicked(dialogType, buttonType))
            })
    }

    override val layoutId: Int
        get() = R.layout.activity_upgrade

    /**
     * Assigned only in setupConsentDialog, so calling dismissDscTermsDialog before any
     * showDscTermsDialog throws UninitializedPropertyAccessException.
     */
    private lateinit var dscTermsDialog: IConsentDialog

    private fun setupButtons() {
        signUpButton.setOnClickListener {
            viewEvents.onNext(UpgradeViewEvents.SignUpClicked)
        }

        alreadyUpgradedButton.setOnClickListener {
            viewEvents.onNext(UpgradeViewEvents.AlreadyUpgradedClicked)
        }

        signOutButton.setOnClickListener {
            viewEvents.onNext(UpgradeViewEvents.SignOutClicked)
        }
    }

    /**
     * Builds the consent dialog once, with its accept and decline actions
     */
    private fun setupConsentDialog(message: String) {
        // Only the first call builds the dialog, so the message from later calls is ignored and
        // the dialog keeps the first one.
        if (!this::dscTermsDialog.isInitialized) {
            // The message argument becomes the dialog's url, not its body text.
            dscTermsDialog = ConsentDialog(
                context, Config(
                    title = getString(R.string.privacy_title),
                    url = message,
                    consentDialogStrategy = AppStrategiesFactory.getInstance().consentDialogStrategy
                )
            ).apply {
                // Both actions are tagged UpgradeDialogs.TERMS and differ only in button type,
                // accept giving Positive and decline giving Negative, so the events can be told
                // apart from alert dialog clicks that share DialogButtonClicked.
                add(
                    Action(
                        label = getString(R.string.dsc_accept_and_proceed),
                        callback = {
                            viewEvents.onNext(
                                UpgradeViewEvents.DialogButtonClicked(
                                    type = UpgradeDialogs.TERMS,
                                    buttonType = DialogButtonType.Positive
                                )
                            )
                        }
                    ),
                    Action(
                        label = getString(R.string.dsc_decline_and_sign_out),
                        callback = {
                            viewEvents.onNext(
                                UpgradeViewEvents.DialogButtonClicked(
                                    type = UpgradeDialogs.TERMS,
                                    buttonType = DialogButtonType.Negative
                                )
                            )
                        }
                    ))
            }
        }
    }

    private fun setupMallTheme() {
        // Colours and background come from the sign-in screen configuration, so this screen
        // follows the same theme as sign-in.
        val config = AppStrategiesFactory.getInstance().signInScreenConfig

        UIUtils.addAspectRatioKeepingBackgroundToConstraintLayout(
            findViewById<ConstraintLayout>(R.id.upgrade_container),
            config.background
        )
        findViewById<TextView>(R.id.upgrade_title).setTextColor(config.plainTextColor)
        findViewById<TextView>(R.id.upgrade_sub_title).setTextColor(config.plainTextColor)
        signOutButton.setTextColor(config.actionTextColor)
        alreadyUpgradedButton.setTextColor(config.actionTextColor)
        // The sign-up button takes the email button's background and text colour from that
        // configuration.
        signUpButton.apply {
            setActiveBackground(config.emailButtonConfig.background)
            setTextActiveColor(config.emailButtonConfig.textColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindLifecycleEventsEmitter()

        configTopBar(
            this,
            StatusbarConfig.noOverrides,
            ToolbarConfig.noOverrides
        )

        // Both helpers read the lazy view properties, so each button is looked up here on first
        // access and then cached.
        setupMallTheme()
        setupButtons()
    }

    override fun setSubtitle(text: String) {
        findViewById<TextView>(R.id.upgrade_sub_title).text = text
    }

    override fun showDscTermsDialog(message: String) {
        setupConsentDialog(message)
        // Builds the dialog on the first call only, then shows it each time.
        dscTermsDialog.show()
    }

    override fun dismissDscTermsDialog() {
        dscTermsDialog.dismiss()
    }

    override fun updateAlertDialog(state: AlertDialogState) {
        // The delegate works out from the state what to show, and its button clicks come back
        // through viewEvents.
        alertDialogDelegate.handleDialogsState(state)
    }

    override fun createPresenter(): MvpPresenter<UpgradeContract.View> = UpgradePresenter()
}
