/*
 * Tests UpgradeActivity for a signed-in guest. Both upgrade buttons show a consent dialog, and
 * accepting it opens ADLoginActivity with a B2C flow extra. Declining leads to a sign-out
 * confirmation that either signs the guest out and restarts MainActivity or keeps the session.
 */
package it.quanolio.shopping

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.repository.IOrganizationRepository
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.signup.activedirectory.viper.ADLoginActivity
import it.quanolio.shopping.ui.upgrade.viper.UpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class UpgradeTest : AppTest() {
    private fun upgradeScreen(): UpgradeActivity {
        // The session is set first, and the test waits until IOrganizationRepository holds an
        // organization, so the screen is built with it present.
        AuthFacade.updateSession(Session("token", "guest-1"))
        waitFor { get<IOrganizationRepository>(IOrganizationRepository::class.java).organization != null }
        return Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
    }

    /**
     * Shared by both button tests. It clicks the button, checks the consent texts, accepts, and
     * checks that the dialog closed and the login started. It then returns the flow extra of the
     * login intent for the caller to compare.
     */
    private fun acceptTermsAfter(button: Int): AdAuthStrategy.Flow {
        val activity = upgradeScreen()
        activity.findViewById<View>(button).performClick()
        val consent = shownDialog()
        // Collects every text under the dialog's window, so the policy line and both acceptance
        // labels can be checked together.
        val texts = consent.window!!.decorView.texts()
        assertTrue(texts.any { it.startsWith("Quanolio Mall has updated its privacy policy") })
        assertTrue(texts.containsAll(listOf("I accept the privacy policy", "Allow sharing my data with partners")))
        consent.press(DialogInterface.BUTTON_POSITIVE)
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(ADLoginActivity::class.java.name, login.component!!.className)
        assertFalse(consent.isShowing)
        return login.getSerializableExtra(AdAuthStrategy.FLOW_KEY) as AdAuthStrategy.Flow
    }

    @Test
    fun showsTheOrganizationAndSignUpLogsInWithTheSignUpFlow() {
        assertEquals(
            "Quanolio Mall has new terms. Sign up again to keep your points.",
            upgradeScreen().findViewById<TextView>(R.id.upgrade_sub_title).text
        )
        assertEquals(AdAuthStrategy.Flow.B2C_1_SIGNUP, acceptTermsAfter(R.id.sign_up_button))
    }

    @Test
    fun alreadyUpgradedLogsInWithTheSignInFlow() {
        assertEquals(AdAuthStrategy.Flow.B2C_1_SIGNIN, acceptTermsAfter(R.id.already_upgraded_button))
    }

    @Test
    fun declineAsksToConfirmAndSigningOutRestarts() {
        val activity = upgradeScreen()
        activity.findViewById<View>(R.id.sign_up_button).performClick()
        // Declining the consent does not leave the screen; it opens a second dialog, which is read
        // next.
        shownDialog().press(DialogInterface.BUTTON_NEGATIVE)
        val confirmation = shownDialog()
        assertEquals("If you sign out now, your points will be deleted.", confirmation.text(android.R.id.message))
        // On the confirmation, the negative button signs out; the positive one keeps the account,
        // as the last test shows.
        confirmation.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(AuthFacade.isLoggedIn())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signOutConfirmationCanKeepTheAccount() {
        val activity = upgradeScreen()
        activity.findViewById<View>(R.id.sign_out_button).performClick()
        shownDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AuthFacade.isLoggedIn())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
