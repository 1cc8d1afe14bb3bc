/*
 * Push strategy backed by the Agillic SDK. init configures the SDK with the constructor
 * credentials, launch extras go to its opened-notification handler, and new tokens are registered
 * against the local guest's external ID. Incoming messages are claimed but not processed here.
 */
package it.quanolio.shopping.factory.strategies.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.repository.IGuestRepository
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.agillic.app.sdk.Agillic

class AgillicPush(
    private val apiKey: String,
    private val apiSecret: String,
    private val solutionId: String,
) : NotificationStrategy,
    KoinComponent {
    private val guestRepository: IGuestRepository by inject()

    override fun init() {
        Agillic.configure(apiKey, apiSecret, solutionId)
    }

    @Throws(JSONException::class)
    override fun appStarted(extras: Bundle) {
        Agillic.handlePushNotificationOpened(extras)
    }

    override fun newPushToken(token: String) {
        // With no local guest or no external ID, the token is not registered.
        guestRepository.localGuest?.externalId?.let { externalId ->
            Agillic.register(externalId, QuanolioApplication.appContext, token)
        }
    }

    override fun pushReceived(remoteMessage: RemoteMessage) {
    }

    override fun shouldHandlePush(remoteMessage: RemoteMessage): Boolean {
        // Claims every message, whatever its data.
        return true
    }
}
