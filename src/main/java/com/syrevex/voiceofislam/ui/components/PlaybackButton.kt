/*
 * Draws a 110 dp image button for playback. The caller passes the current isPlaying flag, and the
 * drawable and its accessibility label switch between stop and play based on it. A tap only calls
 * onToggle, so the caller must flip the flag for the image to change on the next recomposition.
 */
package com.syrevex.voiceofislam.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.syrevex.voiceofislam.R

@Composable
fun PlaybackButton(
         isPlaying: Boolean, modifier: Modifier, onToggle: () -> Unit) {
    // Remembered so the same interaction source survives recompositions; paired with the null
    // indication below, taps show no ripple or press highlight.
    val interactionSource = remember { MutableInteractionSource() }

    Image(
            painter = painterResource(id = if (isPlaying) R.drawable.ic_stop else R.drawable.ic_play),
            contentDescription = if (isPlaying) "Pause" else "Play",
            modifier =
                    modifier.width(110.dp)
                            .height(110.dp)
                            .background(color = Color.Transparent, shape = CircleShape)
                            .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = onToggle
                            ),
            contentScale = ContentScale.Fit
    )
}
