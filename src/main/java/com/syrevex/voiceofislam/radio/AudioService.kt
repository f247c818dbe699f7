/*
 * Runs the radio stream as a Media3 session service that owns one ExoPlayer and the MediaSession
 * wrapped around it. onCreate registers the notification channel, installs a notification provider
 * on that channel and then builds the player, session and live-stream media item in
 * prepareMediaPlayer. Controllers that connect receive the one session from onGetSession, and the
 * session's callback can stop the player before a play/pause request runs. Removing the task
 * pauses playback and stops the service, and onDestroy releases the player and session and clears
 * both fields.
 */
package com.syrevex.voiceofislam.radio

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.syrevex.voiceofislam.Constants
import com.syrevex.voiceofislam.R
import com.syrevex.voiceofislam.extensions.createNotificationChannel
import java.io.ByteArrayOutputStream

@OptIn(UnstableApi::class)
class AudioService : MediaSessionService() {
    /**
     * Null before onCreate and after onDestroy; onGetSession returns it as is.
     */
    private var mediaSession: MediaSession? = null
    private var player: ExoPlayer? = null
    private val ACTION_FAVORITES = "1"
    private val customCommandFavorites = SessionCommand(ACTION_FAVORITES, Bundle.EMPTY)

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return mediaSession
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(Constants.CHANNEL_ID)
                .setNotificationId(Constants.NOTIFICATION_ID)
                .build()
        )

        prepareMediaPlayer()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Uses the session's player rather than the field, so nothing happens once the session has
        // been released.
        val player = mediaSession?.player
        if (player != null) {
            if (player.playWhenReady) {
                player.pause()
            }
        }
        // Stopping the service after removal of the task leads to onDestroy, which frees the
        // player.
        stopSelf()
    }

    override fun onDestroy() {

        mediaSession?.run {
            // The player is released before the session that wraps it, then the field is cleared
            // so onGetSession no longer hands out a released session.
            player.release()
            release()
            mediaSession = null
        }

        player = null

        super.onDestroy()
    }

    private fun prepareMediaPlayer() {
        player = ExoPlayer.Builder(this).build()
        // The non-null assertion is valid because the player was assigned on the line before.
        mediaSession = MediaSession.Builder(this, player!!)
            .setShowPlayButtonIfPlaybackIsSuppressed(true)
            .setCallback(object : MediaSession.Callback {
                override fun onConnect(
                    session: MediaSession,
                    controller: MediaSession.ControllerInfo
                ): MediaSession.ConnectionResult {
                    return super.onConnect(session, controller)
                }

                override fun onDisconnected(session: MediaSession, controller: MediaSession.ControllerInfo) {
                    super.onDisconnected(session, controller)
                }

                override fun onPlayerCommandRequest(
                    session: MediaSession,
                    controller: MediaSession.ControllerInfo,
                    playerCommand: Int
                ): Int {
                    // A play/pause request while not playing resets the stream
                    if (playerCommand == Player.COMMAND_PLAY_PAUSE) {
                        if (player?.isPlaying != true) {
                            player?.stop()
                        }
                    }
                    // Returning success lets the session go on and carry out the requested command
                    // after any stop above.
                    return SessionResult.RESULT_SUCCESS
                }

                override fun onMediaButtonEvent(
                    session: MediaSession,
                    controllerInfo: MediaSession.ControllerInfo,
                    intent: Intent
                ): Boolean {
                    return super.onMediaButtonEvent(session, controllerInfo, intent)
                }
            })
            .build()

        val uri = Uri.parse(Constants.SOUND_URL)
        // The launcher icon is embedded as PNG bytes so controllers and the notification can show
        // cover art.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val metadata = MediaMetadata.Builder()
            .setTitle("Voice of Islam")
            .setArtist("87.6 FM Sydney")
            .setArtworkData(
                convertToByteArray(bitmap),
                MediaMetadata.PICTURE_TYPE_FRONT_COVER
            )
            .build()

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMediaMetadata(metadata)
            .build()

        val mediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory())
            .createMediaSource(mediaItem)

        player?.setMediaSource(mediaSource)
        // Holds wake and Wi-Fi locks while playing, so a streamed radio keeps running with the
        // screen off.
        player?.setWakeMode(C.WAKE_MODE_NETWORK)

        // Preparing with playWhenReady false begins loading the stream but waits for a controller
        // to issue play.
        player?.playWhenReady = false
        player?.prepare()
    }

    /**
     * Returns the bitmap encoded as PNG, or null if encoding throws, in which case the metadata
     * simply has no artwork.
     */
    private fun convertToByteArray(bitmap: Bitmap): ByteArray? {
        return try {
            ByteArrayOutputStream().use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
                outputStream.toByteArray()
            }
        } catch (ex: Exception) {
            null
        }
    }
}
