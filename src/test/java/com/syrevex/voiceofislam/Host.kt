/*
 * Starts the media session service as Android would and waits on the main looper for the tests.
 * startAudioService creates the service and registers its binder for the bind intent. Tests call
 * it before launching the activity, then use idleUntil to wait for UI or player state.
 */
package com.syrevex.voiceofislam

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.syrevex.voiceofislam.radio.AudioService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The host's part that Android does by itself: creates AudioService and answers MediaController's
 * bind with its binder. The caller destroys the service afterwards, as session ids are static.
 */
fun startAudioService(): ServiceController<AudioService> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // The session service action is the one MediaController binds with, and onBind is given this
    // same intent.
    val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, AudioService::class.java.name)
    val service = Robolectric.buildService(AudioService::class.java, intent).create()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, AudioService::class.java), service.get().onBind(intent)
    )
    return service
}

/** Runs the main looper, and with it the host's clock that ExoPlayer runs on, until [done]. */
fun idleUntil(done: () -> Boolean) {
    // This allows at most 600 steps of 100 ms, which is 60 s of looper time. The real 5 ms sleep
    // lets other threads, such as local servers and player loaders, run between steps.
    repeat(600) {
        // done is checked before each step, so a condition that is already true returns without
        // moving the clock.
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
    throw AssertionError("Gave up waiting")
}
