/*
 * Draws the radio's main screen: a full-size background, a top-right playback control that is
 * replaced by a spinner while loading, a bottom band of titles, and two icons that navigate to the
 * "battery" and "info" routes. Playback state lives in the caller's isLoading and isPlaying
 * holders. This composable reads them to choose what to draw, and writes them from the button
 * handler and from a Player.Listener. Once controllerFuture resolves, the listener is attached,
 * both flags are seeded from the controller, and the controller is stored locally so the button
 * can reach it.
 */
package com.syrevex.voiceofislam.ui.screens

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.navigation.NavController
import com.syrevex.voiceofislam.R
import com.syrevex.voiceofislam.extensions.getActivity
import com.syrevex.voiceofislam.ui.components.PlaybackButton
import com.syrevex.voiceofislam.ui.theme.batteryBack
import com.syrevex.voiceofislam.ui.theme.infoBack
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

@Composable
fun MainScreen(
    navController: NavController,
    controllerFuture: ListenableFuture<MediaController>,
    isLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>
    ) {
    val context = LocalContext.current
    context.getActivity()
    // Shared by both icon clickables below; with indication = null neither icon shows a press
    // effect.
    val source = remember { MutableInteractionSource() }
    // Null until controllerFuture resolves. Because it is remembered, it survives recomposition
    // but starts over as null if the screen leaves composition and returns.
    val mediaController = remember { mutableStateOf<MediaController?>(null) }

    Box(
        modifier = Modifier.fillMaxSize(),
    )
    {

        Image(
            painter = painterResource(R.drawable.background),
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // The spinner takes the same top-end slot (50dp top, 30dp end padding) as the playback
        // button, so the button cannot be tapped while isLoading is true.
        if (isLoading.value) {


            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 50.dp, end = 30.dp)
                    .width(110.dp)
                    .height(110.dp)

            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(color = Color.Transparent, shape = CircleShape)
                )
            }
        } else {
            // The remember keys are the holder objects, not their values, so the lambda is rebuilt
            // only if the caller passes new holders. The .value reads inside run at tap time, so
            // each tap sees the current state.
            val onPlayButtonClick = remember(mediaController, isLoading, isPlaying) {
                {
                    // A null controller counts as not playing, so a tap before the future resolves
                    // takes the else branch.
                    if (mediaController.value?.isPlaying == true) {
                        // Both flags are cleared before stop() so the play state shows at once,
                        // without waiting for the listener's callbacks.
                        isLoading.value = false
                        isPlaying.value = false

                        mediaController.value?.stop()
                    } else {
                        // The spinner replaces the button until onPlaybackStateChanged reports a
                        // state other than buffering.
                        isLoading.value = true
                        mediaController.value?.play()
                    }
                }
            }
            // Reading isPlaying.value here makes this call recompose whenever the flag changes.
            // onToggle forwards to the remembered handler.
            PlaybackButton(
                isPlaying = isPlaying.value,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 50.dp, end = 30.dp),
                onToggle = { onPlayButtonClick() }
            )
        }

        // The left and right columns take their content's width, and the middle column's
        // weight(1f) gives it whatever width remains.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,

            ) {
            Column(
                modifier = Modifier.padding(start = 4.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                Text(

                    text = "THE VOICE OF",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = MaterialTheme.colors.primaryVariant,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Image(
                    painter = painterResource(R.drawable.radio),
                    contentDescription = "Radio",
                    modifier = Modifier
                        .width(84.dp)
                        .height(72.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally

            )
            {
                Text(
                    text = "ISLAM",

                    color = MaterialTheme.colors.primaryVariant,
                    fontSize = 56.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Sydney 87.6 FM",

                    color = MaterialTheme.colors.primaryVariant,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // Align.End overrides the column's centred alignment for this line only.
                Text(
                    text = "Press Back to exit",
                    modifier = Modifier.align(Alignment.End),
                    color = MaterialTheme.colors.primaryVariant,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light
                )

            }
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                // Padding comes before background, so the coloured circle is drawn 32dp wide
                // inside the 40dp box (40 minus 4 on each side).
                Image(
                    painter = painterResource(R.drawable.round_battery_alert_black_24),
                    contentDescription = "Battery info",
                    modifier = Modifier
                        .width(40.dp)
                        .height(40.dp)
                        .padding(4.dp)
                        .background(color = batteryBack, shape = CircleShape)
                        .clickable(
                            interactionSource = source,
                            indication = null
                        ) {
                            // The route string must match a destination in the NavController's
                            // graph, or navigate throws IllegalArgumentException.
                            navController.navigate("battery")
                        },
                    contentScale = ContentScale.Inside

                )
                Image(
                    painter = painterResource(R.drawable.ic_info_outline_black_24dp),
                    contentDescription = "Voice of Islam info",
                    modifier = Modifier
                        .width(40.dp)
                        .height(40.dp)
                        .padding(4.dp)
                        .background(color = infoBack, shape = CircleShape)
                        .clickable(
                            interactionSource = source,
                            indication = null
                        ) {
                            navController.navigate("info")
                        },
                    contentScale = ContentScale.Inside

                )
            }

        }

        // Keyed on Unit, so the listener is registered once per entry into composition, not on
        // each recomposition, and removed when the screen leaves composition.
        DisposableEffect(key1 = Unit) {
            // The listener is kept in a var so onDispose can remove this exact instance. It stays
            // null if the screen is disposed before the future completes.
            var listener: Player.Listener? = null
            // With directExecutor, the callback runs on whichever thread completes the future, or
            // on this thread at once if the future is already done.
            controllerFuture.addListener({
                // get() does not wait here because the callback runs only after completion. It
                // throws if the future failed.
                val controller = controllerFuture.get()
                controller.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)
                        // Buffering shows the spinner only when not already playing, so a rebuffer
                        // during playback keeps the button visible. Any other state clears the
                        // spinner.
                        if (playbackState == Player.STATE_BUFFERING) {

                            if (!isPlaying.value) {
                                isLoading.value = true
                            }


                        } else {
                            isLoading.value = false
                        }

                    }

                    override fun onIsPlayingChanged(newIsPlaying: Boolean) {
                        super.onIsPlayingChanged(newIsPlaying)
                        // This mirrors the player's own flag, so a stop or play started elsewhere
                        // is reflected here too.
                        isPlaying.value = newIsPlaying
                        Log.d("isPlaying", newIsPlaying.toString())

                    }


                }.also { listener = it })
                // The listener reports only later changes, so both flags are seeded from the
                // controller's current state.
                isPlaying.value = controller.isPlaying
                isLoading.value = controller.isLoading
                // A controller that is already playing must show the button, even if it reports
                // that it is loading.
                if (controller.isPlaying) {
                    isLoading.value = false
                }
                // Assigned last, so the button handler only sees a controller after the listener
                // is attached and the flags are seeded.
                mediaController.value = controller


            }, MoreExecutors.directExecutor())

            // The listener is removed through the stored controller. If the screen is disposed
            // before the future resolves, both are null and nothing is removed.
            onDispose { listener?.let { mediaController.value?.removeListener(it) } }
        }
    }
}
