package it.quanolio.shopping.factory.strategies.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.quanolio.shopping.factory.AppStrategiesFactory

/** Hands tokens to every push strategy and each push to the first strategy that claims it. */
class PushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        AppStrategiesFactory.instance.pushStrategies.forEach { it.newPushToken(token) }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppStrategiesFactory.instance.pushStrategies
            .firstOrNull { it.shouldHandlePush(remoteMessage) }
            ?.pushReceived(remoteMessage)
    }
}
