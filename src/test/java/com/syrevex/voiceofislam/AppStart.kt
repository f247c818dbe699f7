/*
 * Draws the launched main screen into a PNG using Robolectric's native graphics, after first
 * starting the media service that the activity binds to. The activity is built and set up, the
 * looper runs for a fixed stretch, and then the decor view is drawn onto a bitmap before the
 * service is destroyed.
 */
package com.syrevex.voiceofislam

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on its host, Robolectric: the manifest's Application and launcher activity on a
 * phone-sized screen. Writes what the screen shows to target/start.png. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val service = startAudioService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No stream host is reachable here: the player gives up on it and the play button shows.
        var waited = 0
        // The check is true on its 301st call, so the looper runs 300 steps of 100 ms. That is 30
        // s of host time, well inside idleUntil's limit of 600 steps.
        idleUntil { waited++ == 300 }
        val screen = activity.window.decorView
        // The decor view's size follows the qualifiers: 360 by 800 dp at xhdpi's scale of 2 gives
        // 720 by 1600 pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The main screen is in $file")
        service.destroy()
    }
}
