/*
 * Exercises the app's Firebase messaging service under Robolectric. Messages are fed to
 * onMessageReceived, and the resulting notification, its channel and its tap intents are read back
 * through the shadow NotificationManager. Effects on the server side, such as logged notification
 * events and registered push tokens, are checked by reading the user store of the server that
 * TestSupport started. That server sits in a private field of TestSupport, reached by reflection.
 * JUnit builds a fresh instance for each test, so each test gets its own service.
 */
package si.telmetra.fan360.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import fan360.stub.ApiServer
import fan360.stub.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.news.NewsDetailActivity

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {

    /**
     * create() runs the service's onCreate, so it is ready to receive messages and tokens.
     */
    private val service = Robolectric.buildService(NotificationService::class.java).create().get()
    private val notificationManager = service.getSystemService(NotificationManager::class.java)
    private val manager = shadowOf(notificationManager)

    /** Reads the demo user as the stub server that TestSupport started holds it, under the server's lock. */
    private fun <T> demoUser(read: (User) -> T): T = (TestSupport::class.java.getDeclaredField("server")
        .apply { isAccessible = true }.get(null) as ApiServer).store.let { synchronized(it) { read(it.users.getValue("1")) } }

    /**
     * True once the server has stored an event whose Action, Type and ItemId fields all match.
     */
    private fun logged(action: String, type: String, itemId: String) = demoUser { user ->
        user.notificationEvents.any { it["Action"] == action && it["Type"] == type && it["ItemId"] == itemId }
    }

    /** Hands [data] to the service as Firebase does; returns the tap's intents, back stack first. */
    private fun receive(vararg data: Pair<String, String>): List<Intent> {
        // Clears earlier posts so that single() below sees only this message's notification.
        notificationManager.cancelAll()
        // Builds a data-only message with no notification payload, so the service alone decides
        // what is shown.
        service.onMessageReceived(RemoteMessage.Builder("x").apply { data.forEach { addData(it.first, it.second) } }.build())
        val notification = manager.allNotifications.single()
        assertEquals(NotificationService.CHANNEL_ID, notification.channelId)
        assertTrue(notificationManager.getNotificationChannel(NotificationService.CHANNEL_ID) != null)
        val tap = shadowOf(notification.contentIntent)
        // From Android 12 (the manifest targets 34) the platform rejects a PendingIntent without either flag.
        assertTrue(tap.flags and (PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_MUTABLE) != 0)
        // savedIntents are the intents behind the PendingIntent, in stack order. A two-intent
        // stack has MainActivity first and the target last, and the tests destructure them that
        // way.
        return tap.savedIntents.toList()
    }

    @Test
    fun matchMessageOpensTheMatchOverMain() {
        TestSupport.logIn()
        // The destructuring expects MainActivity under the match detail.
        val (main, match) = receive("type" to "MATCH", "itemId" to "sr:match:41001", "title" to "Goal", "body" to "1:0")
        assertEquals("Goal", manager.allNotifications.single().extras.getString("android.title"))
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(MatchDetailActivity::class.java.name, match.component!!.className)
        assertEquals("sr:match:41001", match.getStringExtra(MatchDetailActivity.MATCH_EXTRA))
        assertTrue(match.getBooleanExtra(MatchDetailActivity.IS_NOTIFICATION_EXTRA, false))
        // Receiving alone logs RECEIVE, and building the detail from the tap intent then logs
        // OPEN.
        TestSupport.waitUntil { logged("RECEIVE", "MATCH", "sr:match:41001") }

        Robolectric.buildActivity(MatchDetailActivity::class.java, match).setup()
        TestSupport.waitUntil { logged("OPEN", "MATCH", "sr:match:41001") }
    }

    @Test
    fun newsMessageOpensTheNewsOverMain() {
        TestSupport.logIn()
        val (main, news) = receive("type" to "NEWS", "itemId" to "n001", "title" to "News", "body" to "Text")
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(NewsDetailActivity::class.java.name, news.component!!.className)
        assertEquals("n001", news.getStringExtra(NewsDetailActivity.NEWS_EXTRA))
        assertTrue(news.getBooleanExtra(NewsDetailActivity.IS_NOTIFICATION_EXTRA, false))

        Robolectric.buildActivity(NewsDetailActivity::class.java, news).setup()
        TestSupport.waitUntil { logged("OPEN", "NEWS", "n001") }
    }

    @Test
    fun newTokenIsRegisteredForTheLoggedInUser() {
        // Firebase delivers both messages and new tokens through this intent action, so the
        // manifest has to declare the service for it.
        val declared = TestSupport.app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(TestSupport.app.packageName), 0)
        assertEquals(NotificationService::class.java.name, declared.single().serviceInfo.name)
        TestSupport.logIn()
        // The token goes to the server for the session logged in just before.
        service.onNewToken("push-token-1")
        TestSupport.waitUntil { demoUser { "push-token-1" in it.pushTokens } }
    }

    @Test
    fun highlightAndUnknownTypes() {
        // A highlight opens the match detail with the highlight id read as an int. last() takes
        // the target after any back-stack intent.
        val highlight = receive("type" to "MATCH_HL", "itemId" to "sr:match:41001", "highlightId" to "7").last()
        assertEquals(MatchDetailActivity::class.java.name, highlight.component!!.className)
        assertEquals(7, highlight.getIntExtra(MatchDetailActivity.HIGHLIGHT_EXTRA, 0))

        // An unknown type opens MainActivity alone, flagged by its notification extra under that
        // literal key.
        val other = receive("type" to "PROMO").single()
        assertEquals(MainActivity::class.java.name, other.component!!.className)
        assertTrue(other.getBooleanExtra("ui.MainActivity_isNotificationExtra", false))
    }
}
