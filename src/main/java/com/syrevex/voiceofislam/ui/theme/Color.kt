/*
 * Fixed ARGB colours used by the app's dark theme and by the circles behind the main screen's
 * icons.
 */
package com.syrevex.voiceofislam.ui.theme

import androidx.compose.ui.graphics.Color

val Navy = Color(0xFF0D2B4E)
val Amber = Color(0xFFFFC107)
val LightAmber = Color(0xFFFFE082)

// Circles behind the main screen's battery and info icons.
val batteryBack = Color(0xFFFFB300)
val infoBack = Color(0xFF81D4FA)
