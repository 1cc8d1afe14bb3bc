/*
 * Contract each push provider implements: setup, handling launch extras, registering tokens, and
 * deciding whether to handle incoming messages and then processing them.
 */
package it.quanolio.shopping.factory.strategies.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException

interface NotificationStrategy {
    fun init()

    @Throws(JSONException::class)
    fun appStarted(extras: Bundle)

    fun newPushToken(token: String)

    fun pushReceived(remoteMessage: RemoteMessage)

    fun shouldHandlePush(remoteMessage: RemoteMessage): Boolean
}
