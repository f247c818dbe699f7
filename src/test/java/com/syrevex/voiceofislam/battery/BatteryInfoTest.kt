/*
 * Checks BatteryInfo's advice loading against a local HTTP server. The server records request
 * paths, holds each answer until released, and replies with a set status and body. setUp fixes the
 * manufacturer, clears the loaded flag, and uses a Fuel interceptor to point the advice site's
 * address at that server; tearDown removes the interceptor. One test goes through the main
 * screen's battery info, and the other calls load directly to check fallbacks and caching.
 */
package com.syrevex.voiceofislam.battery

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.github.kittinunf.fuel.core.FuelManager
import com.sun.net.httpserver.HttpServer
import com.syrevex.voiceofislam.MainActivity
import com.syrevex.voiceofislam.idleUntil
import com.syrevex.voiceofislam.startAudioService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BatteryInfoTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Paths are written on the server's handler threads and read on the test thread, hence a
     * concurrent list.
     */
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * Holds the status and body for every answer. It changes between loads and is read by handler
     * threads, hence volatile.
     */
    @Volatile private var answer = 200 to ""
    /**
     * Every answer waits on this latch. Once counted down it stays open, so later requests are
     * answered at once.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 takes any free port, which the interceptor reads back from server.address. The server
     * starts as each test instance is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            paths += exchange.requestURI.path
            release.await()
            val body = answer.second.toByteArray()
            exchange.sendResponseHeaders(answer.first, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @Before
    fun setUp() {
        // The request path carries this manufacturer in lower case, as the first test asserts.
        ShadowBuild.setManufacturer("Samsung")
        // Clears any cached solution so that each test's loads reach the server.
        BatteryInfo.shared.isLoaded = false
        // The advice site's address, pointed at the local server.
        FuelManager.instance.addRequestInterceptor { next ->
            { request ->
                request.url = URL(request.url.toString().replace("https://dontkillmyapp.com", "http://127.0.0.1:${server.address.port}"))
                // replace only touches that prefix, so other URLs pass through unchanged.
                next(request)
            }
        }
    }

    @After
    fun tearDown() {
        // FuelManager.instance is shared, so an interceptor left in place would rewrite requests
        // in later tests.
        FuelManager.instance.removeAllRequestInterceptors()
        server.stop(0)
    }

    /**
     * Turns the callback into a return value; get throws a TimeoutException if no HTML arrives
     * within 10 s.
     */
    private fun load(): String {
        val html = CompletableFuture<String>()
        BatteryInfo.shared.load { html.complete(it) }
        return html.get(10, TimeUnit.SECONDS)
    }

    /**
     * Searches the view tree depth-first, returning the first WebView or null.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun screenShowsTheSolutionAndCloses() {
        answer = 200 to """{"user_solution": "<p>Allow background use</p>"}"""
        val service = startAudioService()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithContentDescription("Battery info").performClick()
            // The answer is still held, so the loading spinner shows.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
            release.countDown()
            var shown: String? = null
            // Each turn idles Compose and looks for a WebView that has been given HTML through
            // loadDataWithBaseURL.
            idleUntil {
                compose.waitForIdle()
                scenario.onActivity { shown = webView(it.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data } }
                shown != null
            }
            assertEquals("<p>Allow background use</p>", shown)
            // Exactly one request was made, for the lower-case manufacturer's JSON.
            assertEquals(listOf("/api/v2/samsung.json"), paths)

            compose.onNodeWithText("Close").performClick()
            idleUntil { compose.onAllNodesWithText("ISLAM").fetchSemanticsNodes().isNotEmpty() }
        }
        service.destroy()
    }

    @Test
    fun fallsBackAndCachesOnlyASolution() {
        // The latch is released from the start, because this test only checks what load returns.
        release.countDown()
        answer = 200 to """{"manufacturer": "samsung"}"""
        // JSON without user_solution gives the general battery-saving page.
        assertTrue(load().startsWith("<h2>Your phone can have problems with battery saving"))
        answer = 500 to ""
        // A server error and a body that isn't JSON both give the no-instructions page.
        assertTrue(load().startsWith("<h2>We don't have instructions for your phone"))
        answer = 200 to "not json"
        assertTrue(load().startsWith("<h2>We don't have instructions for your phone"))
        // None of the fallbacks counts as loaded, so each of the three loads made its own request.
        assertFalse(BatteryInfo.shared.isLoaded)
        assertEquals(3, paths.size)

        answer = 200 to """{"user_solution": "<p>Allow background use</p>"}"""
        assertEquals("<p>Allow background use</p>", load())
        // The second load is answered from the cache: the two loads add only one request.
        assertEquals("<p>Allow background use</p>", load())
        assertEquals(4, paths.size)
    }
}
