/*
 * Shows StopButton on its own in a bare ComponentActivity. It checks that the button is displayed
 * with its Stop description and that one tap calls its callback exactly once.
 */
package com.syrevex.voiceofislam.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopButtonTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun showsStopAndReportsTaps() {
        var stops = 0
        // The empty compose rule finds the composition in any activity, so a plain one is built
        // and set up here.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            StopButton(Modifier) { stops++ }
        }
        compose.onNodeWithContentDescription("Stop").assertIsDisplayed().performClick()
        assertEquals(1, stops)
    }
}
