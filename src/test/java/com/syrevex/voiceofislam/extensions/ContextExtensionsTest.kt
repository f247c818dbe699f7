/*
 * Checks the Context extensions for the notification channel, command broadcasts and finding the
 * Activity, along with the string parsing of Command and Status.
 */
package com.syrevex.voiceofislam.extensions

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.syrevex.voiceofislam.contract.Command
import com.syrevex.voiceofislam.contract.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContextExtensionsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun createsOneSilentLowChannel() {
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        app.createNotificationChannel()
        val count = notifications.notificationChannels.size
        app.createNotificationChannel()
        // A second call adds no further channel.
        assertEquals(count, notifications.notificationChannels.size)
        val channel = notifications.getNotificationChannel("VOI_Radio")
        // Low importance and no sound, so notifications arrive without an alert tone.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        assertNull(channel.sound)
    }

    @Test
    fun sendsCommandsAsLocalBroadcasts() {
        val received = mutableListOf<String?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // received gets null whenever fromString rejects the extra.
                received += Command.fromString(intent.getStringExtra("command"))?.value
            }
        }
        // This receiver only sees what sendCommand sends if it is a local broadcast with action
        // command and the name in the command extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("command"))
        Command.values().forEach { app.sendCommand(it) }
        // Local broadcasts are delivered through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // The order follows Command.values().
        assertEquals(listOf("play", "pause", "stop"), received)

        // Every Status round-trips through its value to the same constant.
        Status.values().forEach { assertSame(it, Status.fromString(it.value)) }
        // Matching is exact, with no case folding or trimming, and empty or null input gives null.
        for (unknown in listOf("Play", "playing ", "", null)) {
            assertNull(Command.fromString(unknown))
        }
        assertNull(Status.fromString("Idle"))
    }

    @Test
    fun findsTheActivityUnderWrappers() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The search unwraps base contexts through two wrappers to reach the Activity.
        assertSame(activity, ContextWrapper(ContextWrapper(activity)).getActivity())
        // The Application context has no Activity behind it.
        assertNull(app.getActivity())
    }
}
