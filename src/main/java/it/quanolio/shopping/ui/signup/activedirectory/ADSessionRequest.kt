package it.quanolio.shopping.ui.signup.activedirectory

/** The sign-in service's tokens, which the backend turns into a session. */
data class ADSessionRequest(val accessToken: String?, val idToken: String?, val refreshToken: String?)
