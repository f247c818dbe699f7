/*
 * Registers the app's low-importance notification channel under Constants.CHANNEL_ID and returns
 * it. Android keeps most settings of an existing channel, so repeated calls are harmless.
 */
package com.syrevex.voiceofislam.extensions

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.syrevex.voiceofislam.Constants

fun Context.createNotificationChannel(): NotificationChannel {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val channel = NotificationChannel(
        Constants.CHANNEL_ID,
        "VoiceOfIslamRadio",
        NotificationManager.IMPORTANCE_LOW
    )
    channel.description = "Voice of Islam Radio. Sydney 87.6 FM"
    // Passing null sound makes notifications on this channel silent.
    channel.setSound(null, null)

    notificationManager.createNotificationChannel(channel)

    return channel
}
