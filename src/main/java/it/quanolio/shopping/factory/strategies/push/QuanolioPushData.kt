/*
 * Serializable payloads of a tapped push: optional guest and push ids, plus either a deep link or
 * a message with an optional title.
 */
package it.quanolio.shopping.factory.strategies.push

import java.io.Serializable

/** What a tapped Quanolio push carries into the app. */
data class QuanolioPushData(val ids: PushMessageIds, val action: NotificationAction) : Serializable

data class PushMessageIds(val guest: String?, val push: String?) : Serializable

sealed class NotificationAction : Serializable {
    data class Deeplink(val deeplink: String) : NotificationAction()

    data class Message(val title: String?, val message: String) : NotificationAction()
}
