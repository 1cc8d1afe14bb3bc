/*
 * Tests the push path of PushMessagingService run under Robolectric, checking the results in the
 * stub backend, the Agillic stub and the shadow NotificationManager. A new token is tied to the
 * guest held in the Koin IGuestRepository. A data message becomes notification 4455, whose tap
 * intent carries QuanolioPushData. Launch extras given to MainActivity are handed on to Agillic.
 */
package it.quanolio.shopping

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.agillic.app.sdk.Agillic
import com.google.firebase.messaging.RemoteMessage
import it.quanolio.shopping.api.model.Guest
import it.quanolio.shopping.factory.strategies.push.NotificationAction
import it.quanolio.shopping.factory.strategies.push.PushMessagingService
import it.quanolio.shopping.factory.strategies.push.QuanolioPush
import it.quanolio.shopping.factory.strategies.push.QuanolioPushData
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Created on first use, and JUnit builds a new test instance per test, so each test that calls
     * the service gets its own.
     */
    private val service by lazy { Robolectric.setupService(PushMessagingService::class.java) }
    private val notifications
        get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)

    private fun signIn() {
        get<IGuestRepository>(IGuestRepository::class.java).localGuest = Guest("guest-1", "member-1001")
    }

    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("sender").setData(mapOf(*data)).build())

    /**
     * Unwraps the content PendingIntent of notification 4455 to the Intent it was made from and
     * casts its push data extra, so it needs a push to have been shown first.
     */
    private fun tappedPush() = shadowOf(shadowOf(notifications).getNotification(4455).contentIntent).savedIntent
        .getSerializableExtra(QuanolioPush.QUANOLIO_PUSH_DATA_KEY) as QuanolioPushData

    @Test
    fun newTokenIsPostedAsTheGuestsEndpointAndRegisteredWithAgillic() {
        signIn()
        service.onNewToken("token-1")
        // The post reaches the backend asynchronously, so the test waits for the key. StubServer
        // files each endpoint body under /guests/<guest_id>/endpoints as an array, here for
        // guest-1, so index 0 is this first token.
        waitFor { StubServer.store.containsKey("/guests/guest-1/endpoints") }
        assertEquals("token-1", StubServer.store["/guests/guest-1/endpoints"]!!.asJsonArray[0].asJsonObject["token"].asString)
        assertTrue(Agillic.registrations.contains("member-1001" to "token-1"))
        assertEquals(Triple("agillic-api-key", "agillic-api-secret", "agillic-solution"), Agillic.configuration)
    }

    @Test
    fun withoutAGuestNoEndpointIsPosted() {
        service.onNewToken("token-2")
        // With no guest, no key ever appears to wait for, so a fixed pause and then idle give any
        // stray post time to land before the check.
        Thread.sleep(300)
        idle()
        assertTrue(StubServer.store.keys.none { it.endsWith("/endpoints") })
    }

    @Test
    fun pushWithMessageIsANotificationWithItsAction() {
        push("message" to "Sale today", "title" to "Quanolio", "deep_link" to "quanolio://offers", "push_message_id" to "p1")
        assertEquals(NotificationAction.Deeplink("quanolio://offers"), tappedPush().action)
        assertEquals("p1", tappedPush().ids.push)
        // This second push reuses id 4455 and has no deep_link, so tappedPush now reads the new
        // notification, whose Message action is built from the title and the message.
        push("message" to "Sale today", "title" to "Quanolio")
        assertEquals(NotificationAction.Message("Quanolio", "Sale today"), tappedPush().action)
    }

    @Test
    fun pushWithoutMessageIsNotShown() {
        push("title" to "Quanolio")
        assertNull(shadowOf(notifications).getNotification(4455))
    }

    @Test
    fun launchExtrasReachAgillic() {
        val extras = Bundle().apply { putString("agillic_push_id", "a1") }
        Robolectric.buildActivity(MainActivity::class.java, android.content.Intent().putExtras(extras)).setup()
        assertEquals("a1", (Agillic.openedPushes.last() as Bundle).getString("agillic_push_id"))
    }
}
