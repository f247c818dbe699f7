/*
 * Plays the live stream end to end. A shadow MP3 decoder stands in for the device, and a local
 * server on the proxy port serves the stream only after launch, so the first load fails and Play
 * shows. streamRequests, hold and end let the tests count stream loads, keep the player buffering,
 * and end the write loops. One test covers play, pause, play again and a trip to the info screen;
 * the other follows the service through recreation, task removal, close and destroy.
 */
package com.syrevex.voiceofislam.radio

import android.app.Application
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.syrevex.voiceofislam.Constants
import com.syrevex.voiceofislam.MainActivity
import com.syrevex.voiceofislam.idleUntil
import com.syrevex.voiceofislam.startAudioService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Counts stream requests, which tells a fresh load apart from a resumed one.
     */
    private val streamRequests = AtomicInteger()
    // While set, the stream's answer waits for it, so the player stays buffering.
    @Volatile private var hold: CountDownLatch? = null
    /**
     * Counted down in tearDown; until then each open answer keeps writing frames.
     */
    private val end = CountDownLatch(1)
    /**
     * Created only after launch, so the service's first load finds nothing listening.
     */
    private var server: HttpServer? = null
    /**
     * Kept as a field so that each test instance starts its own service, which tearDown destroys.
     */
    private val service = startAudioService()

    @Before
    fun setUp() {
        // The device's part: an MP3 decoder that gives one frame's worth of PCM per frame.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG) }
        // Registers a codec that claims the MPEG audio type, so the player's decoder selection
        // finds one.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("mp3").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()
            ).build()
        )
        // The lambda fills every output buffer with zeros, so playback is silent.
        ShadowMediaCodec.addDecoder("mp3", ShadowMediaCodec.CodecConfig(4096, 2304) { _, output -> output.put(ByteArray(2304)) })
    }

    @After
    fun tearDown() {
        service.destroy()
        end.countDown()
        server?.stop(0)
    }

    /**
     * Launches the app with nothing serving the stream: the service's first load fails, as with
     * no network, and the play button shows. Then the proxy that the build points every outside
     * call at serves the stream: MPEG-1 layer III frames, mono, 128 kbit/s at 44.1 kHz, of silence.
     */
    private fun launchAndServe(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        idleUntil { shows("Play") }
        val frame = ByteArray(417).also { byteArrayOf(-1, -5, -112, -64).copyInto(it) }
        // The build must set http.proxyPort, since that is the port the player's requests reach.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("http.proxyPort").toInt()), 0).apply {
            createContext("/live.mp3") { exchange ->
                streamRequests.incrementAndGet()
                // A null hold starts the answer at once; a set one blocks this handler until it is
                // counted down.
                hold?.await()
                // A length of 0 makes the answer chunked with no set end, as for a live stream.
                exchange.sendResponseHeaders(200, 0)
                try {
                    exchange.responseBody.use { body ->
                        // Live: 39 s of audio at once, then a frame every 10 ms until the test
                        // ends, so the player keeps loading, and a load it cancels sees so at the
                        // next frame.
                        repeat(1500) { body.write(frame) }
                        body.flush()
                        while (!end.await(10, TimeUnit.MILLISECONDS)) {
                            body.write(frame)
                            body.flush()
                        }
                    }
                } catch (closed: IOException) {
                }
            }
            // Uses a thread per exchange, because a handler stays in its write loop and a later
            // request, such as after pause and play, must not queue behind it.
            executor = Executors.newCachedThreadPool()
            start()
        }
        return scenario
    }

    /**
     * fetchSemanticsNodes gives an empty list rather than failing when nothing matches.
     */
    private fun shows(description: String) =
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    /**
     * Finds the loading spinner as the node that has progress range info.
     */
    private val spinner = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test
    fun playStopPlayAgainAndComeBack() {
        launchAndServe().use { scenario ->
            hold = CountDownLatch(1)
            compose.onNodeWithContentDescription("Play").performClick()
            compose.onNode(spinner).assertExists()
            hold!!.countDown()
            idleUntil { shows("Pause") }
            // Playing put the service in the foreground with the app's notification on its
            // channel.
            val foreground = shadowOf(service.get())
            assertEquals(Constants.NOTIFICATION_ID, foreground.lastForegroundNotificationId)
            assertEquals(Constants.CHANNEL_ID, foreground.lastForegroundNotification.channelId)

            compose.onNodeWithContentDescription("Pause").performClick()
            idleUntil { shows("Play") }
            val requests = streamRequests.get()
            compose.onNodeWithContentDescription("Play").performClick()
            idleUntil { shows("Pause") }
            // Playing after a pause opened the stream again rather than resuming the old load.
            assertTrue(streamRequests.get() > requests)

            compose.onNodeWithContentDescription("Voice of Islam info").performClick()
            idleUntil { compose.onAllNodesWithText("Address").fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Playback continued while the info screen showed: the button is still Pause and no
            // spinner shows.
            idleUntil { shows("Pause") }
            compose.onNode(spinner).assertDoesNotExist()
            compose.onNodeWithContentDescription("Pause").performClick()
            idleUntil { shows("Play") }
        }
    }

    @Test
    fun lifecycle() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val scenario = launchAndServe()
        compose.onNodeWithContentDescription("Play").performClick()
        idleUntil { shows("Pause") }
        // single() requires the service to hold exactly one session.
        val session = service.get().sessions.single()
        val player = session.player as ExoPlayer
        // Turning the device recreates the activity; the stream plays on.
        scenario.recreate()
        idleUntil { shows("Pause") }
        assertTrue(player.isPlaying)
        // Recreating the activity didn't stop the service.
        assertNull(shadowOf(app).nextStoppedService)
        lateinit var controller: MediaController
        // get blocks until the controller connects; the controller is kept to check the disconnect
        // after close.
        scenario.onActivity { controller = it.controllerFuture.get() }

        // Removing the task pauses the player, and the service stops itself.
        service.get().onTaskRemoved(Intent())
        assertFalse(player.playWhenReady)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // Closing the activity disconnects its controller, and a stop of the service reaches the
        // host.
        scenario.close()
        assertFalse(controller.isConnected)
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        service.destroy()
        // Destroying the service releases the player and drops every session.
        assertTrue(player.isReleased)
        assertTrue(service.get().sessions.isEmpty())
    }
}
