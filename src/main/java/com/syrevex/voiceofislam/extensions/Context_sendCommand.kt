/*
 * Broadcasts a Command within the app via LocalBroadcastManager, using action "command" and the
 * command's string under the extra "command".
 */
package com.syrevex.voiceofislam.extensions

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syrevex.voiceofislam.contract.Command

fun Context.sendCommand(command: Command) {
    val intent = Intent("command")
    intent.putExtra("command", command.value)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}
