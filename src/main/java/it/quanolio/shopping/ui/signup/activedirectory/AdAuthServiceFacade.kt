/*
 * Wraps AppAuth for the sign-in in three steps: fetch the service configuration for a flow, launch
 * the authorization activity with it, then exchange the returned response for tokens packed into
 * an ADSessionRequest. The AuthorizationService created at launch is kept in a field and reused
 * for the token exchange, so authorizationRequestIntent must run with a non-null activity before
 * performTokenRequest.
 */
package it.quanolio.shopping.ui.signup.activedirectory

import android.app.Activity
import android.net.Uri
import io.reactivex.Single
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration

class AdAuthServiceFacade : IAdAuthServiceFacade {
    /**
     * Null until the first launch; replaced on each later launch.
     */
    private var authService: AuthorizationService? = null
    override fun authorizationRequestIntent(
        activity: Activity?,
        serviceConfiguration: AuthorizationServiceConfiguration
    ) {
        //Created an authorization request
        val authRequestBuilder =
            AuthorizationRequest.Builder(
                serviceConfiguration,
                ADLoginConfig.MY_CLIENT_ID,
                "code",
                Uri.parse(ADLoginConfig.MY_REDIRECT_URI)
            )
                .setScope("openid profile offline_access ${ADLoginConfig.APP_SCOPE}")
                .setPrompt("login")
        val authReq = authRequestBuilder.build()
        // With a null activity nothing is launched and any earlier service stays in place.
        activity?.let {
            // Releases the previous service before it is replaced, so repeated launches do not
            // leave it open.
            authService?.dispose()
            authService = AuthorizationService(it)
            val authIntent = authService?.getAuthorizationRequestIntent(authReq)
            activity.startActivityForResult(authIntent, ADLoginConfig.RC_AUTH)
        }
    }

    override fun getAuthConfig(flow: AdAuthStrategy.Flow): Single<AuthorizationServiceConfiguration> =
        Single.create { emitter ->
            AuthorizationServiceConfiguration.fetchFromUrl(
                Uri.parse(ADLoginConfig.getServiceConfigurationUrl(flow))
            ) { serviceConfiguration, ex ->
                if (serviceConfiguration != null && ex == null) {
                    emitter.onSuccess(serviceConfiguration)
                } else {
                    // A null configuration without an exception still fails the Single, with a
                    // generic message.
                    emitter.onError(ex ?: Exception("Failed to fetch configuration"))
                }
            }
        }


    /**
     * If no service exists yet, the Single fails at once with "Authorization failed" and no
     * request is sent.
     */
    override fun performTokenRequest(response: AuthorizationResponse): Single<ADSessionRequest> =
        Single.create { emitter ->
            authService?.let {
                it.performTokenRequest(
                    response.createTokenExchangeRequest()
                ) { tokenResponse, ex ->
                    if (tokenResponse != null) {
                        // The token values are passed on as the token response holds them, without
                        // checks.
                        emitter.onSuccess(
                            ADSessionRequest(
                                tokenResponse.accessToken,
                                tokenResponse.idToken,
                                tokenResponse.refreshToken
                            )
                        )
                    } else {
                        emitter.onError(ex ?: Exception("Authorization failed"))
                    }
                }
            } ?: emitter.onError(Exception("Authorization failed"))
        }
}
