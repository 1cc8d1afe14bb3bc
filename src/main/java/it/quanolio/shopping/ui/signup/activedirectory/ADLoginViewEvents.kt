/*
 * Events a login view reports: its creation, a successful or failed authorization activity result,
 * and a press on the error dialog.
 */
package it.quanolio.shopping.ui.signup.activedirectory

import net.openid.appauth.AuthorizationResponse

sealed class ADLoginViewEvents {
    object OnViewCreated : ADLoginViewEvents()
    data class OnActivityResult(val authResponse: AuthorizationResponse) : ADLoginViewEvents()
    object OnActivityResultError : ADLoginViewEvents()
    object OnErrorDialogPressed : ADLoginViewEvents()
}
