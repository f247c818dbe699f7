/*
 * Maps playback commands to and from their string form; fromString returns null for null or
 * unknown text.
 */
package com.syrevex.voiceofislam.contract

enum class Command(val value: String) {
    Play("play"),
    Pause("pause"),
    Stop("stop");

    companion object {
        fun fromString(string: String?): Command? =
            values().firstOrNull { it.value == string }
    }
}
