/*
 * Shows the rewards-tab screen for a user who is not signed in, with entry buttons picked by the
 * configured auth strategy. onCreateView inflates the layout and applies the background and text
 * colours from signInScreenConfig. onViewCreated then calls showLoginView, which fills the titles,
 * styles the buttons, hides the Facebook button and reveals one entry point for each auth method
 * the strategy lists. Sign-up, Facebook and Active Directory entries run their launch code only
 * from the shared terms dialog's callback; sign-in entries start directly. onResume reconfigures
 * the top bar on every resume.
 */
package it.quanolio.shopping.ui.rewards

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.facebook.FacebookSdk
import com.google.android.material.bottomsheet.BottomSheetDialog

import it.quanolio.aalborg.R as AalborgR
import it.quanolio.shopping.R
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.factory.strategies.auth.AuthMethod
import it.quanolio.shopping.ui.TrackingFragment
import it.quanolio.shopping.ui.appIntro.RegistrationCommon
import it.quanolio.shopping.ui.base.topbar.CenteredTopBarOwner
import it.quanolio.shopping.ui.base.topbar.StatusbarConfig
import it.quanolio.shopping.ui.base.topbar.ToolbarConfig
import it.quanolio.shopping.ui.dialogs.privacy.ITermsDialogDelegate
import it.quanolio.shopping.ui.dialogs.privacy.TermsDialogDelegate
import it.quanolio.shopping.ui.signup.facebook.FacebookLoginActivity
import it.quanolio.shopping.util.SharedPrefs
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.pluralization.Plural
import it.quanolio.shopping.util.pluralization.PluralType
import it.quanolio.shopping.util.widgets.QuanolioButton
import it.quanolio.shopping.util.widgets.UIUtils

class RewardsSignInUpFragment : TrackingFragment() {

    /**
     * Lazy, so requireContext is first called on a click, after the fragment is attached; one
     * delegate serves every button.
     */
    private val termsDialog: ITermsDialogDelegate by lazy { TermsDialogDelegate(requireContext()) }

    /**
     * Inflates a fresh bottom sheet on each call and shows it before wiring its two rows. The
     * dialog is passed on to RegistrationCommon; sign-up additionally waits for the terms dialog's
     * callback.
     */
    private fun bottomSheetClickListeners() {
        val bottomSheetDialog = BottomSheetDialog(requireActivity())
        val view: View = requireActivity().layoutInflater.inflate(R.layout.bottom_sheet_signin_signup, null)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
        val signIn = view.findViewById<TextView>(R.id.tv_sign_in)
        signIn.setOnClickListener {
            RegistrationCommon.goToSignIn(requireActivity(), bottomSheetDialog)
        }
        val signUp = view.findViewById<TextView>(R.id.tv_sign_up)
        signUp.setOnClickListener {
            termsDialog.show {
                RegistrationCommon.goToSignUp(requireActivity(), bottomSheetDialog)
            }
        }
    }

    /**
     * Shares btn_continue_with_email with the email flow. showLoginView calls this after
     * showEmailLoginView, so when both EMAIL and ACTIVE_DIRECTORY are listed, this listener
     * replaces the bottom-sheet one and the button opens the strategy's adLoginClass.
     */
    private fun showAdLoginView() {
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_email).isVisible = true
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_email).setOnClickListener {
            termsDialog.show {
                // The target activity class comes from the auth strategy, so this screen names no
                // concrete login activity; the terms dialog is dismissed after launching it.
                requireActivity().startActivity(Intent(context, AppStrategiesFactory.instance.authStrategy.adLoginClass))
                termsDialog.dismiss()
            }
        }
    }

    private fun showEmailLoginView() {
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_email).isVisible = true
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_email).setOnClickListener {
            bottomSheetClickListeners()
        }
    }

    /**
     * The button starts hidden by showLoginView and becomes visible only through this path, that
     * is, only when FACEBOOK is among the methods.
     */
    private fun showFacebookLoginView() {
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_facebook).isVisible = true
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_facebook)
            .setIcon(R.drawable.arrow_right_icon_opacity_30)
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_facebook).setOnClickListener {
            termsDialog.show {
                // The intent uses the Facebook SDK's application context, and the host activity is
                // finished right after, so Back does not return here.
                requireActivity().startActivity(Intent(FacebookSdk.getApplicationContext(), FacebookLoginActivity::class.java))
                requireActivity().finish()
            }
        }
    }

    /**
     * Runs once per view creation. Each method check is independent, so any combination of buttons
     * can appear.
     */
    private fun showLoginView(view: View) {
        requireView().findViewById<ConstraintLayout>(R.id.rl_profile_overlay_container).isVisible = true
        // Both texts insert the uncounted plural of "points" into their format strings.
        view.findViewById<TextView>(R.id.tv_profile_overlay_title).text =
            String.format(requireActivity().getString(R.string.login_title), Plural.points(PluralType.NonCounted()))
        view.findViewById<TextView>(R.id.tv_registration_subtitle).text =
            String.format(
                requireActivity().getString(R.string.welcome_text),
                Plural.points(PluralType.NonCounted())
            )
        RegistrationCommon.styleButtons(
            arrayOf(
                requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_email),
                requireView().findViewById<QuanolioButton>(R.id.btn_sign_in),
                requireView().findViewById<QuanolioButton>(R.id.btn_sign_up)
            )
        )
        // Hidden up front so that a stale visible state cannot survive when FACEBOOK is absent.
        requireView().findViewById<QuanolioButton>(R.id.btn_continue_with_facebook).isGone = true
        // Stores the rewards tab's resource id under LAST_SELECTED_TAB_BEFORE_SIGN_IN_UP.
        SharedPrefs.put(SharedPrefs.Key.LAST_SELECTED_TAB_BEFORE_SIGN_IN_UP, R.id.tab_rewards)

        val authMethods = AppStrategiesFactory.instance.authStrategy.methods()
        if (authMethods.contains(AuthMethod.EMAIL)) {
            showEmailLoginView()
        }
        if (authMethods.contains(AuthMethod.FACEBOOK)) {
            showFacebookLoginView()
        }
        if (authMethods.contains(AuthMethod.ACTIVE_DIRECTORY)) {
            showAdLoginView()
        }
        if (authMethods.contains(AuthMethod.EMAIL_SIGN_IN)) {
            showSignInView(view)
        }
        if (authMethods.contains(AuthMethod.EMAIL_SIGN_UP)) {
            showSignUpView(view)
        }
    }

    private fun showSignInView(view: View) {
        requireView().findViewById<QuanolioButton>(R.id.btn_sign_in).isVisible = true
        requireView().findViewById<QuanolioButton>(R.id.btn_sign_in).setOnClickListener {
            // Passes null because this button opens no bottom sheet to hand over.
            RegistrationCommon.goToSignIn(
                requireActivity(),
                null
            )
        }
    }

    private fun showSignUpView(view: View) {
        // Resolves btn_sign_up through AalborgR and the given view, unlike the other lookups,
        // which use R and requireView.
        val signUpButton = view.findViewById<QuanolioButton>(AalborgR.id.btn_sign_up)
        signUpButton.isVisible = true
        signUpButton.setOnClickListener {
            termsDialog.show {
                RegistrationCommon.goToSignUp(requireActivity(), null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val signInScreenConfig = AppStrategiesFactory.instance.signInScreenConfig
        // Inflated with attachToRoot false; the returned view is what the fragment hosts.
        val view = inflater.inflate(R.layout.signin_signup_layout, container, false)
        UIUtils.addAspectRatioKeepingBackgroundToConstraintLayout(
            view.findViewById<ConstraintLayout>(AalborgR.id.rl_profile_overlay_container),
            signInScreenConfig.background
        )
        view.findViewById<TextView>(R.id.tv_profile_overlay_title)
            .setTextColor(signInScreenConfig.plainTextColor)
        view.findViewById<TextView>(R.id.tv_registration_subtitle)
            .setTextColor(signInScreenConfig.plainTextColor)
        return view
    }

    /**
     * The cast throws ClassCastException if the host activity is not a CenteredTopBarOwner. The
     * toolbar is hidden, and the status icons take the colour from signInScreenConfig.
     */
    override fun onResume() {
        super.onResume()
        (activity as CenteredTopBarOwner).configTopbar(
            StatusbarConfig.Builder()
                .setStatusIconsColor(AppStrategiesFactory.instance.signInScreenConfig.statusBarIconColor)
                .build(),
            ToolbarConfig.Builder().hideToolbar().build()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Called before super; requireView already returns this view at this point, which the
        // show* helpers rely on.
        showLoginView(view)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Screen identifier this fragment supplies through TrackingFragment's getScreen.
     */
    override fun getScreen(): AnalyticsEvent.ScreenEnum = AnalyticsEvent.ScreenEnum.SIGN_IN_LOYALTY

}
