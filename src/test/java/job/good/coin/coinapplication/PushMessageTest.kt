/*
 * Feeds MyFirebaseMessagingService data messages directly and checks what it posts through
 * Robolectric's shadow of the NotificationManager. receive delivers one message and returns only
 * the notifications that message added, and tapLeadsTo reads the Intent behind a notification's
 * tap. The first test covers which key decides the tap target, which messages post nothing, and
 * SharedHelper's message count. The second covers what onNewToken logs.
 */
package job.good.coin.coinapplication

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import job.good.coin.coinapplication.fcm.MyFirebaseMessagingService
import job.good.coin.coinapplication.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PushMessageTest : AppTest() {

    /**
     * Built through Robolectric so onCreate has run; lazy, so each test gets it on first use.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    private val notifications by lazy {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }

    /** Delivers a message and returns the notifications posted for it. */
    private fun receive(vararg data: Pair<String, String>, payload: RemoteMessage.Notification? = RemoteMessage.Notification("body")): List<Notification> {
        val before = notifications.allNotifications
        // Every message carries title OMG and content up; pairs in data come later in mapOf and so
        // replace those on a clash.
        service.onMessageReceived(RemoteMessage("/topics/noti", mapOf("title" to "OMG", "content" to "up", *data), payload))
        Thread.sleep(2) // the notification id is the time in ms
        // Compares by identity with the snapshot taken before delivery, so the result is exactly
        // what this one message added.
        return notifications.allNotifications.filter { posted -> before.none { it === posted } }
    }

    private fun tapLeadsTo(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun eachMessagePostsOneNotificationThatLeadsWhereItsKeysSay() {
        val picture = "https://api.upbit.com/picture.png"

        // With both keys set, the market link built from marketUrl wins over url.
        val both = receive("url" to picture, "marketUrl" to "other.app").single()
        assertEquals("market://details?id=other.app", tapLeadsTo(both).dataString)
        assertEquals("OMG", shadowOf(both).contentTitle)
        assertEquals("up", shadowOf(both).contentText)

        val market = receive("marketUrl" to "other.app").single()
        assertEquals(Intent.ACTION_VIEW, tapLeadsTo(market).action)
        assertEquals("market://details?id=other.app", tapLeadsTo(market).dataString)

        val app = receive("url" to picture).single()
        assertEquals(MainActivity::class.java.name, tapLeadsTo(app).component!!.className)
        // a second one still opens the app once the first was tapped
        val again = receive("url" to picture).single()
        // Each send starts MainActivity once; nextStartedActivity hands back those starts one per
        // call, in order.
        app.contentIntent.send()
        again.contentIntent.send()
        repeat(2) {
            assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        }

        // a notification payload with a title but no body is only logged
        assertEquals(1, receive("marketUrl" to "other.app", payload = RemoteMessage.Notification(null)).size)

        assertTrue(receive().isEmpty())
        assertTrue(receive("url" to " ", "marketUrl" to "").isEmpty())
        // Seven messages went through receive, five of which posted; the expected 7 follows the
        // messages, not the notifications.
        assertEquals(7, SharedHelper.getNotificationCount())
    }

    @Test
    fun newTokenIsLogged() {
        service.onNewToken("fresh-token")
        idle()
        val logged = ShadowLog.getLogsForTag("NEW_TOKEN").map { it.msg }
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // The passed token is logged first, then the current FirebaseInstanceId token.
        assertEquals(listOf("fresh-token", token), logged)
    }
}
