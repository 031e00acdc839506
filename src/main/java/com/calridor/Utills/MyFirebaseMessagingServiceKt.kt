/*
 * Handles incoming push messages: when a message carries a notification with both a title and a
 * body, it cancels current notifications and posts a new one built from them; other messages are
 * ignored here. New registration tokens are only logged.
 */
package com.calridor.Utills

import android.app.NotificationManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingServiceKt : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        if (remoteMessage.notification != null){
            val title = remoteMessage.notification!!.title
            val body = remoteMessage.notification!!.body
            // A missing title or body skips posting entirely rather than showing a partial
            // notification.
            if (title != null && body != null && applicationContext != null){
                val notificationManager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java) as NotificationManager
                notificationManager.cancelNotifications()
                notificationManager.sendNotification(title,body,applicationContext)
            }
        }
    }
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("NEW_TOKEN",token)
    }
}
