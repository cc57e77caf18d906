// Stand-in for Firebase Cloud Messaging (no Google servers here): the registration token is a
// random value made once per install and kept in the app's preferences.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val app: FirebaseApp) {
    val token: Task<String>
        get() {
            val prefs = app.context.getSharedPreferences("firebase_messaging_standin", 0)
            val saved = prefs.getString("token", null)
            val value = saved ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Task(value)
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance())
    }
}
