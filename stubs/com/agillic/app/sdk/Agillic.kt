// Stand-in for the Agillic push SDK (com.agillic.app.sdk, not served; an outside marketing service):
// it records what the app hands it instead of calling Agillic.
package com.agillic.app.sdk

import android.content.Context

object Agillic {
    var configuration: Triple<String, String, String>? = null
        private set
    val registrations = mutableListOf<Pair<String, String?>>()
    val openedPushes = mutableListOf<Any>()

    fun configure(apiKey: String, apiSecret: String, solutionId: String) {
        configuration = Triple(apiKey, apiSecret, solutionId)
    }

    fun handlePushNotificationOpened(agillicPushPayload: Any) {
        openedPushes += agillicPushPayload
    }

    fun register(recipientId: String, context: Context, pushNotificationToken: String? = null) {
        registrations += recipientId to pushNotificationToken
    }
}
