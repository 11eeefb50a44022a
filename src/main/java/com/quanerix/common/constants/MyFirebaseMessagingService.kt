/*
 * Receives push messages and logs their metadata and data pairs. A message that carries both a
 * title and a body becomes a notification that opens the login screen. onMessageReceived reads the
 * data map and calls sendSimpleNotification only when both values are non-empty. That method
 * builds the intent, icon, sound and channel before posting. Errors while logging are swallowed
 * locally, and any other exception is caught and logged, so no message throws out of the service.
 */
package com.quanerix.common.constants

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quanerix.R
import com.quanerix.feature.activities.LoginActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Only logs the refreshed registration token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("NewToken", "" + token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            Log.e("remoteMessage", "" + remoteMessage)

            val data = remoteMessage.data
            try {
                BaseConstants.print("remoteMessage.collapseKey: " + remoteMessage.collapseKey)
                BaseConstants.print("remoteMessage.from: " + remoteMessage.from)
                BaseConstants.print("remoteMessage.to: " + remoteMessage.to)
            } catch (e: Exception) {

            }
            try {
                remoteMessage.data.let {
                    for (item in it.iterator()) {
                        BaseConstants.print("it.key: " + item.key + " it.value: " + item.value)
                    }
                }
            } catch (e: Exception) {

            }

            val header = data.get("title")
            val msg = data.get("body")
            // TextUtils.isEmpty treats null as empty, so a message missing either key is only
            // logged; for example, a title "Hi" with no body posts nothing.
            if (TextUtils.isEmpty(header) || TextUtils.isEmpty(msg)) {
                BaseConstants.print("Header: " + header + " msg: " + msg)
            } else {
                sendSimpleNotification(header, msg)
            }

        } catch (e: Exception) {
            BaseConstants.print("exception occured: " + e.toString())
        }
    }

    private fun sendSimpleNotification(header: String?, msg: String?) {
        val intent = Intent(applicationContext, LoginActivity::class.java)
        // The timestamp action makes each intent differ from earlier ones when the system compares
        // pending intents.
        intent.action = System.currentTimeMillis().toString()
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val icon =
            BitmapFactory.decodeResource(applicationContext.resources, R.drawable.applogo)

        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The builder and the channel below must use this same id, or the notification is not
        // shown on Android 8 and later.
        var channelId: String = "easyMeds_notification"
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.applogo)
            .setLargeIcon(icon)
            .setContentTitle(header)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setContentIntent(pendingIntent)
            .setVibrate(longArrayOf(100, 100, 100, 100))
            .setLights(Color.BLUE, 3000, 3000)

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        // Create Notification Manager
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so this can run on every
            // message.
            val channel = NotificationChannel(
                channelId,
                "EasyMeds",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build())
    }

}
