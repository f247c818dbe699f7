/*
 * Wraps composable content in a Material theme with a single dark palette: amber as primary, a
 * lighter amber as variant and navy as background.
 */
package com.syrevex.voiceofislam.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable

// primaryVariant colours the main screen's texts over its dark background image.
private val colors = darkColors(
    primary = Amber,
    primaryVariant = LightAmber,
    background = Navy
)

@Composable
fun VoiceOfIslamTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = colors, content = content)
}
