package com.ixvaza.app.realtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hands an action URL (from a push tap, an intent extra or a notification row) to the navigation
 * graph. Only the latest URL is kept: it stays pending until the graph consumes it, so one that
 * arrives while signed out or before the graph exists is acted on later.
 */
object NavigationSignal {
    private val pending = MutableStateFlow<String?>(null)
    val actionUrl: StateFlow<String?> = pending.asStateFlow()

    /** Blank or null URLs are ignored rather than replacing one still pending. */
    fun emit(url: String?) {
        if (!url.isNullOrBlank()) pending.value = url
    }

    fun consume() { pending.value = null }

    /** Clears the pending URL only if it is still the one handled, so a newer one is not lost. */
    fun consumed(url: String) { pending.compareAndSet(url, null) }
}
