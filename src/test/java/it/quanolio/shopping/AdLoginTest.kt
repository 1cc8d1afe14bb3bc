/*
 * Drives ADLoginActivity under Robolectric. Each test starts the screen and waits until it
 * launches the AppAuth authorization activity for result, then delivers a crafted result back and
 * checks where the app routes and whether AuthFacade reports a session. A fake browser is
 * registered before every test, and the stub server from the base class answers the backend calls
 * that follow the authorization.
 */
package it.quanolio.shopping

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.demographics.view.activity.DemographicsActivity
import it.quanolio.shopping.ui.signup.activedirectory.ADLoginConfig
import it.quanolio.shopping.ui.signup.activedirectory.AdAuthServiceFacade
import it.quanolio.shopping.ui.signup.activedirectory.viper.ADLoginActivity
import it.quanolio.stubs.StubServer
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AdLoginTest : AppTest() {
    /** AppAuth opens the sign-in page in a browser, so the device gets one. */
    @Before
    fun installBrowser() {
        val packageManager = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // The package needs an installed entry before its activity and filter can be added. The
        // filter accepts VIEW intents for http and https with the BROWSABLE and DEFAULT
        // categories, which is what an intent for a web page resolves against.
        packageManager.installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature("00")) })
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * Starts the login screen and returns it with the intent it launched for result. The launch
     * does not happen at once, hence the polling. Peeking leaves the intent queued so its request
     * code can be checked next, and clearing afterwards keeps later reads of nextStartedActivity
     * from seeing it.
     */
    private fun startLogin(flow: AdAuthStrategy.Flow?): Pair<Activity, Intent> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ADLoginActivity::class.java)
        // A null flow sends no extra, and the screen then uses its default flow.
        flow?.let { intent.putExtra(AdAuthStrategy.FLOW_KEY, it) }
        val activity = Robolectric.buildActivity(ADLoginActivity::class.java, intent).setup().get()
        var started: Intent? = null
        waitFor { shadowOf(activity).peekNextStartedActivityForResult()?.also { started = it.intent } != null }
        assertEquals(ADLoginConfig.RC_AUTH, shadowOf(activity).nextStartedActivityForResult.requestCode)
        shadowOf(activity).clearNextStartedActivities()
        // started is always set once waitFor returns, because the condition only passes after the
        // assignment.
        return activity to started!!
    }

    /**
     * Rebuilds the request from the launched intent's authRequest extra and answers it with a
     * fixed code and the same state, so the result matches the request it replies to.
     */
    private fun authorizationResult(started: Intent): Intent {
        val request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest")!!)
        return AuthorizationResponse.Builder(request).setAuthorizationCode("code-1").setState(request.state).build().toIntent()
    }

    @Test
    fun authorizationResultSignsInAndRoutesToTheUnansweredQuestions() {
        val (activity, started) = startLogin(AdAuthStrategy.Flow.B2C_1_SIGNUP)
        val request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest")!!)
        // The flow picks the B2C_1_SignUp policy segment of the authorization endpoint.
        assertEquals("https://localhost:8443/B2C_1_SignUp/v2.0/authorize", request.configuration.authorizationEndpoint.toString())
        // A successful result starts the sign-in work. The next started activity is awaited rather
        // than read at once.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, authorizationResult(started))
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DemographicsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(AuthFacade.isLoggedIn())
        // The guest repository, resolved from Koin, must now hold the signed-in guest.
        assertEquals("member-1001", org.koin.java.KoinJavaComponent.get<it.quanolio.shopping.repository.IGuestRepository>(
            it.quanolio.shopping.repository.IGuestRepository::class.java).localGuest.externalId)
    }

    @Test
    fun withoutAFlowTheSignUpOrSignInFlowIsUsed() {
        val (_, started) = startLogin(null)
        val request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest")!!)
        assertTrue(request.configuration.authorizationEndpoint.toString().contains("/B2C_1_SignUpSignIn/"))
    }

    @Test
    fun cancelledAuthorizationGoesBack() {
        val (activity, started) = startLogin(AdAuthStrategy.Flow.B2C_1_SIGNIN)
        // A cancelled result carries no data intent.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(activity.isFinishing)
        assertFalse(AuthFacade.isLoggedIn())
    }

    @Test
    fun refusedSessionShowsTheErrorDialogWhoseButtonSignsOut() {
        // Removing the stubbed session route makes the session request fail, which the screen
        // reports in an alert dialog.
        StubServer.store.remove("/session-guest")
        val (activity, started) = startLogin(AdAuthStrategy.Flow.B2C_1_SIGNIN)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, authorizationResult(started))
        val dialog = shownDialog()
        assertTrue(dialog.text(android.R.id.message).contains("No guest"))
        // No progress dialog may stay showing behind the error.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(AuthFacade.isLoggedIn())
    }

    /** After the process is recreated the facade holds no authorization service for the exchange. */
    @Test
    fun tokenExchangeWithoutAnAuthorizationServiceFails() {
        val (_, started) = startLogin(AdAuthStrategy.Flow.B2C_1_SIGNIN)
        // Uses a new facade instance directly, without the activity, and expects the returned
        // stream to fail with that message.
        AdAuthServiceFacade().performTokenRequest(AuthorizationResponse.fromIntent(authorizationResult(started))!!)
            .test().assertErrorMessage("Authorization failed")
    }
}
