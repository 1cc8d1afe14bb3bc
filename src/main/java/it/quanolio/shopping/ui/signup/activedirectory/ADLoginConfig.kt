/*
 * Holds the settings for the AD sign-in, shared by the auth facade: client id, redirect URI,
 * scopes, the per-flow configuration URL and the request code for the authorization activity
 * result.
 */
package it.quanolio.shopping.ui.signup.activedirectory

import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.R
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy

class ADLoginConfig {
    companion object {
        //App settings
        val MY_CLIENT_ID = QuanolioApplication.appContext.getString(R.string.ad_client_id)
        const val MY_REDIRECT_URI = "com.example.app://adb2c/auth"

        // Scopes
        val APP_SCOPE =
            "https://sampletenant.example/YOUR_API_APP_ID/Full"
        // Azure AD B2C server url to fetch the configuration document
        private val SERVICE_CONFIGURATION_URL =
            QuanolioApplication.appContext.getString(R.string.ad_service_configuration_url)

        /**
         * String.format fills a placeholder in the resource string with flow.value, giving one
         * configuration URL per flow.
         */
        fun getServiceConfigurationUrl(flow: AdAuthStrategy.Flow) =
            SERVICE_CONFIGURATION_URL.format(flow.value)

        /**
         * Request code for startActivityForResult; the result handler must check for it.
         */
        const val RC_AUTH = 1337
    }
}
