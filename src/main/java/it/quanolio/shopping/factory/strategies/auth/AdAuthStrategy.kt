/*
 * An auth strategy whose only method is Active Directory and whose login activity is
 * ADLoginActivity. Flow pairs each entry with its B2C policy name string. FLOW_KEY is a constant
 * key string.
 */
package it.quanolio.shopping.factory.strategies.auth

import android.app.Activity

import it.quanolio.shopping.ui.signup.activedirectory.viper.ADLoginActivity

class AdAuthStrategy : AuthStrategy {
    companion object { const val FLOW_KEY: String = "ad_auth_flow_key" }

    enum class Flow(val value: String) {
        B2C_1_SIGNUP_SIGNIN("B2C_1_SignUpSignIn"),
        B2C_1_SIGNUP("B2C_1_SignUp"),
        B2C_1_SIGNIN("B2C_1_SignIn")
    }

    override val adLoginClass: Class<out Activity> get() = ADLoginActivity::class.java

    override fun methods(): List<AuthMethod> = listOf(AuthMethod.ACTIVE_DIRECTORY)
}
