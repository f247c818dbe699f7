/*
 * Unwraps nested ContextWrapper base contexts until an Activity is found, or returns null
 * otherwise.
 */
package com.syrevex.voiceofislam.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.getActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> this.baseContext.getActivity()
        else -> null
    }
}
