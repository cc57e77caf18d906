// Stand-in for Firebase's FirebaseApp (Google Play services are not on this machine): only what
// the app calls. It initialises from the app's google_app_id string, as the real one does.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        @Volatile private var instance: FirebaseApp? = null

        /** Null when the app carries no Firebase configuration (a blank google_app_id). */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            val id = context.resources.getIdentifier("google_app_id", "string", context.packageName)
            if (id == 0 || context.getString(id).isBlank()) return null
            return instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
