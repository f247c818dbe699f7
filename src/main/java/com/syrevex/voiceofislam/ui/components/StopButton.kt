/*
 * Shows a stateless 70 dp stop image that calls onStop when tapped. The caller's modifier starts
 * the chain, so it is applied before the fixed size and click handling added here.
 */
package com.syrevex.voiceofislam.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.syrevex.voiceofislam.R

@Composable
fun StopButton(modifier: Modifier, onStop: () -> Unit) {
    // Kept across recompositions and used with a null indication, so tapping gives no visual press
    // feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Image(
            painter = painterResource(id = R.drawable.ic_stop),
            contentDescription = "Stop",
            modifier =
                modifier
                    .width(70.dp)
                    .height(70.dp)
                    .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onStop
                    ),
            contentScale = ContentScale.Fit
    )
}
