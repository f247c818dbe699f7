/*
 * Maps player states to and from string form; fromString yields null when nothing matches.
 */
package com.syrevex.voiceofislam.contract

enum class Status(val value: String) {
    Idle("idle"),
    Playing("playing");

    companion object {
        fun fromString(string: String?): Status? =
            values().firstOrNull { it.value == string }
    }
}
