/*
 * Fetches manufacturer-specific advice on keeping the app alive under battery saving and hands
 * HTML to a callback. Callers use the single shared instance, and load either replays the cached
 * HTML at once or requests a JSON document from a public endpoint named after the device maker,
 * using the Fuel HTTP library. Only a reply that holds "user_solution" is cached; every other
 * outcome passes one of two fixed messages.
 */
package com.syrevex.voiceofislam.battery

import android.os.Build
import com.github.kittinunf.fuel.httpGet
import org.json.JSONException
import org.json.JSONObject

class BatteryInfo {
    /**
     * Set only after a successful parse that contains "user_solution", so failed or empty lookups
     * are retried on the next load call.
     */
    var isLoaded = false
    var infoHtml = ""

    companion object {
        val shared = BatteryInfo()
        private val noSolution = "<h2>Your phone can have problems with battery saving, but we can't find solution. Try to use the app as is. If battery saving kills the app, please contact us and let us know your phone details, we'll try to solve your problem.</h2>"
        private val noActionRequired = "<h2>We don't have instructions for your phone. Probably you can use the app without additional actions</h2>"
    }

    fun load(delegate: (String) -> Unit) {
        if (isLoaded) {
            delegate(infoHtml)
            return
        }

        // For example, a maker reported as "Samsung" requests the file samsung.json.
        val urlString = "https://dontkillmyapp.com/api/v2/${Build.MANUFACTURER.lowercase()}.json"
        urlString.httpGet().responseString { result ->
            val (data, error) = result
            // Network or HTTP errors are treated like an unknown device, not like a known device
            // without a fix.
            if (error != null) {
                delegate(noActionRequired)
                return@responseString
            }
            try {
                // A missing body is parsed as an empty object
                val jsonObj = JSONObject(data ?: "{}")
                // Valid JSON without this key means the device is listed but has no usable advice,
                // so the noSolution text is shown and nothing is cached.
                if (jsonObj.has("user_solution")) {
                    isLoaded = true
                    infoHtml = jsonObj.getString("user_solution")
                    delegate(infoHtml)
                } else {
                    delegate(noSolution)
                }
            } catch (e: JSONException) {
                delegate(noActionRequired)
            }
        }
    }
}
