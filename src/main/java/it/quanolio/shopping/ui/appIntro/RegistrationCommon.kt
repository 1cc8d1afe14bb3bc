/*
 * Opens the auth strategy's login activity with a sign-in or sign-up flow, closing the given
 * bottom sheet first. It also styles buttons from the sign-in screen config.
 */
package it.quanolio.shopping.ui.appIntro

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.util.widgets.QuanolioButton

/** Sign-in and sign-up go through the auth strategy's login screen, the only sign-in this app has. */
object RegistrationCommon {
    fun goToSignIn(activity: FragmentActivity, sheet: BottomSheetDialog?) =
        goToLogin(activity, sheet, AdAuthStrategy.Flow.B2C_1_SIGNIN)

    fun goToSignUp(activity: FragmentActivity, sheet: BottomSheetDialog?) =
        goToLogin(activity, sheet, AdAuthStrategy.Flow.B2C_1_SIGNUP)

    /** Gives the buttons the mall's email-button look. */
    fun styleButtons(buttons: Array<QuanolioButton>) {
        val config = AppStrategiesFactory.instance.signInScreenConfig.emailButtonConfig
        buttons.forEach {
            it.setActiveBackground(config.background)
            it.setTextActiveColor(config.textColor)
        }
    }

    private fun goToLogin(activity: FragmentActivity, sheet: BottomSheetDialog?, flow: AdAuthStrategy.Flow) {
        sheet?.dismiss()
        // When the strategy has no login class, nothing starts, though the sheet has already been
        // closed.
        AppStrategiesFactory.instance.authStrategy.adLoginClass?.let {
            // The flow enum goes in as a Serializable extra under FLOW_KEY, so the login screen
            // can read which flow to run.
            activity.startActivity(Intent(activity, it).putExtra(AdAuthStrategy.FLOW_KEY, flow))
        }
    }
}
