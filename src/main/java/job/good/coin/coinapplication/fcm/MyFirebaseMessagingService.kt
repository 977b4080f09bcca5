package job.good.coin.coinapplication.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import job.good.coin.coinapplication.MainActivity
import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.util.SharedHelper

import me.leolin.shortcutbadger.ShortcutBadger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"
    /**
     * Shared by every builder and by createOreoChannel; on Android O and later a notification
     * naming a channel that was never created is not shown, so both must use this same value.
     */
    private val CHANNEL_ID = "MessagingChannel"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Both the message and its sender are dereferenced with !!, so a null here throws before
        // any notification is built.
        Log.d(TAG, "From: " + remoteMessage!!.from!!)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // handleNow only writes a log line; the data payload gets no other processing here.
            handleNow()
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }

        // Runs whether or not the data payload is empty; missing keys arrive as null, and with
        // neither url nor marketUrl present sendNotification posts nothing. Fields of the
        // notification payload are never used.
        sendNotification(remoteMessage.data["title"], remoteMessage.data["content"],
                remoteMessage.data["url"], remoteMessage.data["marketUrl"])
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    private fun sendNotification(title: String?, content: String?, url: String?, marketUrl: String?) {
        SharedHelper.setNotificationCount(SharedHelper.getNotificationCount())
        ShortcutBadger.applyCount(this, SharedHelper.getNotificationCount())

        // Branch order matters: the case with both url and marketUrl non-blank is tested first, so
        // such a message gets the big-picture store layout rather than the store-only or
        // picture-only one; with neither present no branch matches and nothing is posted.
        when {
            url != null && !url.isBlank() && marketUrl != null && !marketUrl.isBlank() -> {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("market://details?id=$marketUrl")
                // FLAG_ONE_SHOT lets this pending intent be sent only once; the time as its request
                // code keeps it apart from the other notifications' intents.
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), marketIntent, PendingIntent.FLAG_ONE_SHOT)
                val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)

                val bigPictureStyle = NotificationCompat.BigPictureStyle(notificationBuilder)
                bigPictureStyle.setBigContentTitle(title)
                // Downloads the image synchronously on the calling thread; a failed download or
                // decode passes null here.
                bigPictureStyle.bigPicture(getBitmapFromURL(url))
                notificationBuilder.setStyle(bigPictureStyle)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // The channel is created again before every post; repeating creation with the same
                // ID is harmless, and below API 26 the call does nothing.
                createOreoChannel()

                // The ID is the low 32 bits of the current time in milliseconds, so each post
                // normally adds a new notification instead of replacing the last; two posts in the
                // same millisecond share an ID and the later replaces the earlier.
                notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
            }
            // Store link without a picture: the same tap action as the first branch but no
            // BigPictureStyle, so no download happens.
            marketUrl != null && !marketUrl.isBlank() -> {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("market://details?id=$marketUrl")
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), marketIntent, PendingIntent.FLAG_ONE_SHOT)
                val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as
                        NotificationManager

                createOreoChannel()

                notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
            }
            // Picture without a store link: tapping opens MainActivity, and
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity instead of
            // stacking a new one.
            url != null && !url.isBlank() -> {
                val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
                // Builder setters return the same builder, so notificationBuilder2 and
                // notificationBuilder are one object.
                val notificationBuilder2 = notificationBuilder.setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)

                val bigPictureStyle = NotificationCompat.BigPictureStyle(notificationBuilder)
                bigPictureStyle.setBigContentTitle(title)
                bigPictureStyle.bigPicture(getBitmapFromURL(url))
                notificationBuilder2.setStyle(bigPictureStyle)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                createOreoChannel()

                notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder2.build())
            }
        }
    }

    private fun createOreoChannel() {
        // since android O, should create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                // Create the NotificationChannel
                val name = "Default"
                // On Android O and later the channel importance, not the builder's PRIORITY_MAX,
                // decides how intrusive the notification is; HIGH allows heads-up display.
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                mChannel.enableVibration(true)

                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        // The token is only logged, here and again by NewTokenListener once the instance ID lookup
        // succeeds; nothing here stores or uploads it.
        Log.e("NEW_TOKEN", token)

        val instanceId = FirebaseInstanceId.getInstance()
        // The lookup is asynchronous, and with no failure listener attached a failed lookup
        // produces no log line.
        instanceId.instanceId
                .addOnSuccessListener(NewTokenListener)
    }

    private object NewTokenListener : OnSuccessListener<InstanceIdResult> {
        override fun onSuccess(result: InstanceIdResult?) {
            Log.e("NEW_TOKEN", result?.token)
        }
    }

    /**
     * Returns null on any IOException, including a malformed URL, and also when BitmapFactory
     * cannot decode the stream; it blocks the calling thread for the whole download.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        try {
            val url = URL(src)
            val connection: HttpURLConnection = url
                    .openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input: InputStream = connection.inputStream
            try {
                return BitmapFactory.decodeStream(input)
            } finally {
                input.close()
                connection.disconnect()
            }

        } catch (e: IOException) {
            return null
        }
    }

}
