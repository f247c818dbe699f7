/*
 * Builds the single-activity Compose UI and links it to the playback service. onCreate creates the
 * notification channel, starts an asynchronous MediaController connection to the session of
 * AudioService, and hosts three navigation routes. The main route gets the pending controller and
 * two shared playback flags. onDestroy releases the controller and stops the service unless the
 * activity is only being recreated.
 */
package com.syrevex.voiceofislam

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.syrevex.voiceofislam.extensions.createNotificationChannel
import com.syrevex.voiceofislam.radio.AudioService
import com.syrevex.voiceofislam.ui.screens.BatteryScreen
import com.syrevex.voiceofislam.ui.screens.InfoScreen
import com.syrevex.voiceofislam.ui.screens.MainScreen
import com.syrevex.voiceofislam.ui.theme.VoiceOfIslamTheme
import com.google.common.util.concurrent.ListenableFuture

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, so every screen and onDestroy read an initialized
     * value.
     */
    lateinit var controllerFuture: ListenableFuture<MediaController>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createNotificationChannel()

        val radioService = ComponentName(this, AudioService::class.java)
        val sessionToken = SessionToken(this, radioService)
        // buildAsync returns at once, and the future completes only after the session of
        // AudioService accepts the connection, so MainScreen must wait on it before issuing
        // playback commands.
        controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()

        setContent {
            val navController = rememberNavController()
            // These use remember rather than rememberSaveable, so both flags start at false again
            // whenever the activity is recreated; MainScreen gets the state objects themselves, so
            // it can both read and change them.
            val isAudioStarting = remember { mutableStateOf(false) }
            val isAudioPlaying = remember { mutableStateOf(false) }

            VoiceOfIslamTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    // "main" is the start destination; BatteryScreen gets the controller so it can
                    // navigate onward.
                    NavHost(
                        navController = navController,
                        "main"
                    ) {
                        composable("main") {
                            MainScreen(
                                navController, controllerFuture, isAudioStarting, isAudioPlaying
                            )
                        }
                        composable("info") {
                            InfoScreen()
                        }
                        composable("battery") {
                            BatteryScreen(navController)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // releaseFuture releases the controller if the connection finished, or cancels the pending
        // connection otherwise.
        MediaController.releaseFuture(controllerFuture)
        // onDestroy also runs on configuration changes such as rotation; the service keeps playing
        // then.
        if (!isChangingConfigurations) stopService(Intent(this, AudioService::class.java))
    }
}
