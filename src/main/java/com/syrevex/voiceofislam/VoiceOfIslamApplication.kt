/*
 * Sets up Firebase, then OneSignal with verbose SDK logging and the app ID from Constants, when
 * the application process is created.
 */
package com.syrevex.voiceofislam

import android.app.Application
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel

class VoiceOfIslamApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(applicationContext)

        OneSignal.Debug.logLevel = LogLevel.VERBOSE

        // OneSignal Initialization
        OneSignal.initWithContext(this, Constants.ONESIGNAL_APP_ID)
    }
}
