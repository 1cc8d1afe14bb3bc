/*
 * Supplies the sign-in activity class, which may be null, and the list of sign-in methods offered.
 */
package it.quanolio.shopping.factory.strategies.auth

import android.app.Activity

interface AuthStrategy {
    val adLoginClass: Class<out Activity>?

    fun methods(): List<AuthMethod>
}

enum class AuthMethod { EMAIL, FACEBOOK, ACTIVE_DIRECTORY, EMAIL_SIGN_IN, EMAIL_SIGN_UP }
