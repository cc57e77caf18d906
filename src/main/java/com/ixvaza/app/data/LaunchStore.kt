/*
 * Persists in private SharedPreferences whether the welcome flow has finished; reads give false
 * until setWelcomeCompleted stores a value.
 */
package com.ixvaza.app.data

import android.content.Context

class LaunchStore(context: Context) {
    private val prefs = context.getSharedPreferences("phumi_launch", Context.MODE_PRIVATE)

    fun welcomeCompleted(): Boolean = prefs.getBoolean(KEY_COMPLETED, false)
    /**
     * apply() commits in memory at once but writes to disk in the background.
     */
    fun setWelcomeCompleted(value: Boolean) { prefs.edit().putBoolean(KEY_COMPLETED, value).apply() }

    companion object {
        private const val KEY_COMPLETED = "welcome_completed_v1"
    }
}
