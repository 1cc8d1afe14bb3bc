/*
 * Push strategy that initializes Firebase, registers new tokens with the backend as endpoints of
 * the local guest, and turns data messages into local notifications. A message counts as its own
 * only when the data carries a "message" entry. Each one is shown under one fixed notification ID,
 * with either a deeplink or a message action.
 */
package it.quanolio.shopping.factory.strategies.push

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.sdk.models.Endpoint
import it.quanolio.shopping.util.notifications.NotificationBuilder
import it.quanolio.shopping.util.subscribeSafe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.firebase.FirebaseApp

class QuanolioPush :
    NotificationStrategy,
    KoinComponent {
    private val guestRepository: IGuestRepository by inject()
    private val quanolioApi: IQuanolioApi by inject()

    override fun init() {
        FirebaseApp.initializeApp(QuanolioApplication.appContext)
    }

    override fun appStarted(extras: Bundle) {
    }

    // Registers the token as an endpoint of the local guest
    override fun newPushToken(token: String) {
        // The guest is read on the main thread, and its ID is posted to endpointPosts on the IO
        // scheduler. Both callbacks given to subscribeSafe are empty. In RxJava 2, a null guest
        // from fromCallable surfaces as an error rather than an item.
        Observable
            .fromCallable { guestRepository.localGuest }
            .subscribeOn(AndroidSchedulers.mainThread())
            .map { it.id }
            .observeOn(Schedulers.io())
            .flatMap {
                quanolioApi.endpointPosts(
                    Endpoint().apply {
                        guest_id = it
                        this.token = token
                    },
                )
            }

            .subscribeSafe(
                {},
                {},
            )
    }

    override fun pushReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // Without a message entry nothing is shown, matching shouldHandlePush.
        val message = data[NOTIFICATION_MESSAGE_KEY] ?: return
        val deeplink = data["deep_link"]
        val title = data[NOTIFICATION_TITLE]

        // Either push ID is null when the data lacks it. The action is a deeplink when deep_link
        // is present; otherwise it carries the title and message themselves.
        sendNotification(
            title,
            message,
            QuanolioPushData(
                ids =
                    PushMessageIds(
                        guest = data[GUEST_PUSH_MESSAGE_ID],
                        push = data[PUSH_MESSAGE_ID],
                    ),
                action =
                    if (deeplink != null) {
                        NotificationAction.Deeplink(deeplink)
                    } else {
                        NotificationAction.Message(title, message)
                    },
            ),
        )
    }

    override fun shouldHandlePush(remoteMessage: RemoteMessage): Boolean = remoteMessage.data.containsKey(NOTIFICATION_MESSAGE_KEY)

    private fun sendNotification(
        title: String?,
        message: String?,
        notificationData: QuanolioPushData,
    ) {
        val context: Context = QuanolioApplication.appContext
        // The fixed ID 4455 passed to notify below means each new push replaces one still shown,
        // rather than stacking.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.notify(
            4455,
            NotificationBuilder.buildPushNotification(context, title, message, notificationData),
        )
    }

    companion object {
        const val NOTIFICATION_MESSAGE_KEY = "message"
        const val NOTIFICATION_TITLE = "title"
        const val QUANOLIO_PUSH_DATA_KEY = "notification_deeplink"

        /**
         * Keys read from the data payload to fill PushMessageIds.
         */
        private const val PUSH_MESSAGE_ID = "push_message_id"
        private const val GUEST_PUSH_MESSAGE_ID = "guest_push_message_id"
    }
}
