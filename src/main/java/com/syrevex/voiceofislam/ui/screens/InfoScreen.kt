/*
 * Draws a full-screen contact page: a stretched background image, with a column of labelled rows
 * at the top and a frequency caption pushed to the bottom. InfoScreen builds each row through
 * InfoRow and passes a click handler only to the entries that should act. The phone and fax
 * handlers ask for CALL_PHONE through Dexter and start a call only from the granted callback. The
 * email and website handlers start their intents at once. All handlers share the context read once
 * from LocalContext.
 */
package com.syrevex.voiceofislam.ui.screens

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrevex.voiceofislam.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

@Composable
fun InfoScreen() {
    // The context is captured here so that the click lambdas below, which run outside composition,
    // can start activities with it.
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first inside the Box, so it sits behind the column; FillBounds stretches it to the
        // whole screen without keeping its aspect ratio.
        Image(
            painter = painterResource(R.drawable.back_about),
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // This row has no onClick, so InfoRow shows its text in black without an underline.
            InfoRow(title = "Address", text = "1 Example Street\nSAMPLETOWN NSW 0000")
            InfoRow(
                title = "Phone",
                text = "(02) 5550 0101",
                onClick = {
                    val permissionListener = object : PermissionListener {
                        // The intent is built only after the permission is granted, because
                        // ACTION_CALL places the call directly instead of opening the dialer.
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            val intent = Intent(Intent.ACTION_CALL)
                            intent.data = Uri.parse("tel:0255500101")
                            context.startActivity(intent)
                        }

                        // Denial and the rationale case both return Unit, so a refused request
                        // leaves the screen as it was and shows no message.
                        override fun onPermissionDenied(response: PermissionDeniedResponse) = Unit

                        override fun onPermissionRationaleShouldBeShown(
                            request: PermissionRequest,
                            token: PermissionToken
                        ) = Unit
                    }
                    Dexter
                        .withContext(context)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(permissionListener)
                        .check()
                }
            )
            InfoRow(
                title = "Fax",
                text = "(02) 5550 0102",
                onClick = {
                    val permissionListener = object : PermissionListener {
                        // Same flow as the phone row; only the number in the tel URI differs.
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            val intent = Intent(Intent.ACTION_CALL)
                            intent.data = Uri.parse("tel:0255500102")
                            context.startActivity(intent)
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) = Unit

                        override fun onPermissionRationaleShouldBeShown(
                            request: PermissionRequest,
                            token: PermissionToken
                        ) = Unit
                    }
                    Dexter
                        .withContext(context)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(permissionListener)
                        .check()
                }
            )
            // ACTION_SENDTO with a mailto URI limits the choices to apps that handle mail, and the
            // chooser lets the user pick one each time.
            InfoRow(
                title = "Email",
                text = "info@station.example",
                onClick = {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@station.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "")
                    intent.putExtra(Intent.EXTRA_TEXT, "")
                    context.startActivity(Intent.createChooser(intent, "Send email"))
                }
            )
            // ACTION_VIEW on an http URI hands the page to whichever app handles web links.
            InfoRow(
                title = "Website",
                text = "http://station.example",
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://station.example"))
                    context.startActivity(intent)
                }
            )
            // The weighted spacer takes the column's leftover height, which pushes the caption
            // below the rows to the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "Sydney 87.6 FM",
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * A fixed 100 dp title keeps every value starting at the same x, and the value takes the remaining
 * width by weight. A non-null onClick turns the value blue and underlined.
 */
@Composable
fun InfoRow(title: String, text: String, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            modifier = Modifier.width(100.dp),
            fontSize = 14.sp,
            color = Color.Black
        )
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = { onClick?.invoke() }),
            fontSize = 14.sp,
            color = if (onClick != null) Color.Blue else Color.Black,
            style = if (onClick != null) TextStyle(textDecoration = TextDecoration.Underline) else TextStyle()
        )
    }
}
