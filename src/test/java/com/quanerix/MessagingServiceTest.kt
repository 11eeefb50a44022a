/*
 * Feeds push messages straight into the messaging service and checks what it posts. A message with
 * both title and body becomes a notification on the service's channel that opens the login screen.
 * A message missing either field is only logged, and new tokens are logged under their own tag.
 */
package com.quanerix

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.quanerix.common.constants.MyFirebaseMessagingService
import com.quanerix.feature.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    /**
     * Shadow of the service's notification manager, read after each push to see the posted
     * notifications and registered channels.
     */
    private val manager = shadowOf(service.getSystemService(NotificationManager::class.java))

    /** A push as the host delivers it: data entries are plain string extras. */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun titleAndBodyPostNotificationThatOpensLogin() {
        push("title" to "Refill due", "body" to "Order your medicines")
        val n = manager.allNotifications.single()
        assertEquals("easyMeds_notification", n.channelId)
        // The channel id on the notification must also exist as a registered channel.
        assertTrue(manager.notificationChannels.any { (it as NotificationChannel).id == n.channelId })
        assertEquals("Refill due", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The body is set as big text, so it is read from EXTRA_BIG_TEXT.
        assertEquals("Order your medicines", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(LoginActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun messageLackingTitleOrBodyIsOnlyLogged() {
        push("body" to "Order your medicines")
        push("title" to "Refill due")
        assertTrue(manager.allNotifications.isEmpty())
        assertEquals(2, ShadowLog.getLogsForTag("easyMeds").count { it.msg.startsWith("Header: ") })
        service.onNewToken("token-42")
        assertEquals("token-42", ShadowLog.getLogsForTag("NewToken").single().msg)
    }
}
