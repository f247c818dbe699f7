/*
 * Shows battery details as HTML loaded from BatteryInfo.shared, with a spinner until it arrives
 * and a Close link that pops the navigation back stack. A remembered flag starts the load once
 * each time the screen enters composition. The load callback writes into remembered state, which
 * recomposes the column and swaps the spinner for a WebView rendering that HTML.
 */
package com.syrevex.voiceofislam.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.syrevex.voiceofislam.battery.BatteryInfo
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewStateWithHTMLData

@Composable
fun BatteryScreen(navController: NavController) {

    var batteryInfoHtml by remember { mutableStateOf("") }
    var isLoaded by remember { mutableStateOf(false) }
    // Setting isLoaded before calling load stops later recompositions from starting another
    // request; because the flag is remembered, leaving and reopening the screen loads again.
    if (!isLoaded) {
        isLoaded = true
        BatteryInfo.shared.load { html ->
            batteryInfoHtml = html
        }
    }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Empty or whitespace-only HTML keeps the spinner showing.
        if (batteryInfoHtml.isBlank()) {
        CircularProgressIndicator(modifier = Modifier.weight(1f))
        } else {
            WebView(
                state = rememberWebViewStateWithHTMLData(data = batteryInfoHtml),
                modifier = Modifier.weight(1f),
                captureBackPresses = false
            )            
        }
        Text(
            text = "Close",
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable { navController.popBackStack() }
        )
    }
}
