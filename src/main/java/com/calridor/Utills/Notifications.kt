/*
 * Kotlin extensions on NotificationManager that post and clear the app's push notifications. Every
 * notification uses the same id, so a new one replaces the previous one rather than adding to the
 * list.
 */
package com.calridor.Utills

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.calridor.R
import com.calridor.activities.Splash

private const val NOTIFICATION_ID = 0
private const val CHANNEL_ID = "plagiarism_checker"

/**
 * Posts the push message as a notification that opens the launcher screen.
 */
fun NotificationManager.sendNotification(title: String, body: String, context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Channels exist from API 26 on; creating a channel again with the same id does not
        // duplicate it and keeps the user's settings.
        createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
    }
    val intent = Intent(context, Splash::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // FLAG_IMMUTABLE is required when targeting API 31 or higher; FLAG_UPDATE_CURRENT refreshes
    // the extras of an existing pending intent with request code 0.
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.app_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    notify(NOTIFICATION_ID, notification)
}

fun NotificationManager.cancelNotifications() {
    cancelAll()
}
