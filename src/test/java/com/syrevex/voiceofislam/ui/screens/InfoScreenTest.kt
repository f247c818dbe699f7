/*
 * Covers the info screen's rows: the address and numbers shown, the mail and website rows opening
 * other apps, and calls that start only with the call permission. openInfo launches the main
 * screen and opens the info screen, while the shadow application records every activity started.
 * Without the permission, Dexter's activity is started and run by hand, and a denial leaves no
 * call.
 */
package com.syrevex.voiceofislam.ui.screens

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.karumi.dexter.DexterActivity
import com.syrevex.voiceofislam.MainActivity
import com.syrevex.voiceofislam.idleUntil
import com.syrevex.voiceofislam.startAudioService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Records the activities the app starts, which are read one at a time through
     * nextStartedActivity.
     */
    private val host = shadowOf(app)
    /**
     * Started per test instance before any launch, so the activity's controller can bind.
     */
    private val service = startAudioService()

    @After
    fun tearDown() {
        service.destroy()
    }

    private fun openInfo(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Voice of Islam info").performClick()
        idleUntil { compose.onAllNodesWithText("Address").fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    @Test
    fun showsRowsAndOpensMailAndWebsite() {
        openInfo().use {
            // The address row is a single text node with a line break.
            for (text in listOf("1 Example Street\nSAMPLETOWN NSW 0000", "(02) 5550 0101", "(02) 5550 0102", "Sydney 87.6 FM")) {
                compose.onNodeWithText(text).assertIsDisplayed()
            }
            // Mail goes through a chooser, and the mailto intent is carried as its EXTRA_INTENT.
            compose.onNodeWithText("info@station.example").performClick()
            val chooser = host.nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals(Uri.parse("mailto:info@station.example"), mail.data)

            // The website row opens the URL exactly as written.
            compose.onNodeWithText("http://station.example").performClick()
            val web = host.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, web.action)
            assertEquals(Uri.parse("http://station.example"), web.data)
        }
    }

    @Test
    fun callsOnlyWithPermission() {
        openInfo().use {
            // With the permission granted, a tap starts the call directly.
            host.grantPermissions(Manifest.permission.CALL_PHONE)
            // Each row dials its number with only the digits kept.
            for ((row, number) in listOf("(02) 5550 0101" to "tel:0255500101", "(02) 5550 0102" to "tel:0255500102")) {
                compose.onNodeWithText(row).performClick()
                idleUntil { true }
                val call = host.nextStartedActivity
                assertEquals(Intent.ACTION_CALL, call.action)
                assertEquals(Uri.parse(number), call.data)
            }

            // Once the permission is denied, a tap asks for it instead of calling.
            host.denyPermissions(Manifest.permission.CALL_PHONE)
            // Dexter asks through its own activity, which the host runs as Android would.
            compose.onNodeWithText("(02) 5550 0101").performClick()
            val ask = host.nextStartedActivity
            assertEquals(DexterActivity::class.java.name, ask.component!!.className)
            val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
            // The permission request Dexter's activity made, as the shadow recorded it.
            val request = shadowOf(dexter).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
            // Answers the request with a denial, as the system dialog would.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            idleUntil { true }
            // Drains every activity started since; nextStartedActivity gives null when none are
            // left, which ends the sequence.
            assertTrue(generateSequence { host.nextStartedActivity }.none { it.action == Intent.ACTION_CALL })
        }
    }
}
