/*
 * Holds shared values: the OneSignal app ID, the radio stream URL, and notification settings.
 */
package com.syrevex.voiceofislam

object Constants {
    const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    const val SOUND_URL = "http://stream.radio-host.example/live.mp3"

    const val NOTIFICATION_ID = 75843
    const val CHANNEL_ID = "VOI_Radio"
}
