/*
 * Launches the app and checks its Application class, the main screen's texts and images, and the
 * notification channel. The service is started first so that the activity's controller can bind,
 * and it is destroyed after the scenario closes.
 */
package com.syrevex.voiceofislam

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startShowsMainScreen() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(context is VoiceOfIslamApplication)
        val service = startAudioService()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The texts are checked straight after launch, without waiting on the player.
            for (text in listOf("THE VOICE OF", "ISLAM", "Sydney 87.6 FM", "Press Back to exit")) {
                compose.onNodeWithText(text).assertIsDisplayed()
            }
            // Play shows once the player gives up on the unreachable stream host, so this waits
            // for it before checking the images, which include that button.
            idleUntil { compose.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
            for (image in listOf("Background", "Radio", "Play", "Battery info", "Voice of Islam info")) {
                compose.onNodeWithContentDescription(image).assertIsDisplayed()
            }
            val notifications = context.getSystemService(NotificationManager::class.java)!!
            // getNotificationChannel returns null for an unknown id, so a non-null result shows
            // the channel was created at start.
            assertNotNull(notifications.getNotificationChannel(Constants.CHANNEL_ID))
        }
        service.destroy()
    }
}
