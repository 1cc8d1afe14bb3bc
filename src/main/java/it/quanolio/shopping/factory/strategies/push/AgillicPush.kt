package it.quanolio.shopping.factory.strategies.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.repository.IGuestRepository
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import q.a_2

class AgillicPush(
    private val apiKey: String,
    private val apiSecret: String,
    private val solutionId: String,
) : NotificationStrategy,
    KoinComponent {
    private val guestRepository: IGuestRepository by inject()

    override fun init() {
        a_2.e(apiKey, apiSecret, solutionId)
    }

    @Throws(JSONException::class)
    override fun appStarted(extras: Bundle) {
        a_2.m(extras)
    }

    override fun newPushToken(token: String) {
        // The token is registered only when the local guest has an externalId; otherwise it is
        // dropped.
        guestRepository.localGuest?.externalId?.let { externalId ->
            a_2.p(externalId, QuanolioApplication.appContext, token)
        }
    }

    override fun pushReceived(remoteMessage: RemoteMessage) {
    }

    /**
     * Accepts every message, while pushReceived does nothing with it.
     */
    override fun shouldHandlePush(remoteMessage: RemoteMessage): Boolean {
        return true
    }
}
