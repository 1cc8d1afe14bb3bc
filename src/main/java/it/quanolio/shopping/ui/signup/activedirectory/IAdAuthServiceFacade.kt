/*
 * Contract for the AD sign-in, called in order: getAuthConfig, then authorizationRequestIntent
 * with its result, then performTokenRequest.
 */
package it.quanolio.shopping.ui.signup.activedirectory

import android.app.Activity
import io.reactivex.Single
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration

interface IAdAuthServiceFacade {
    /**
     * Returns nothing; the outcome arrives through the activity's result with request code
     * RC_AUTH.
     */
    fun authorizationRequestIntent(
        activity: Activity?,
        serviceConfiguration: AuthorizationServiceConfiguration
    )

    fun getAuthConfig(flow: AdAuthStrategy.Flow): Single<AuthorizationServiceConfiguration>
    /**
     * Needs a service set up by an earlier authorizationRequestIntent call.
     */
    fun performTokenRequest(response: AuthorizationResponse): Single<ADSessionRequest>
}
