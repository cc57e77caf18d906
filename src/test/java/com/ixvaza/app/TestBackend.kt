package com.ixvaza.app

import com.ixvaza.backend.StandInBackend

/**
 * One backend stand-in per test JVM, started on a free port; the app is pointed at it through the
 * property ApiClient reads. Each test class gets a fresh app, so state is reset by reseeding.
 */
object TestBackend {
    @Volatile private var running: StandInBackend? = null

    /** A freshly seeded backend; call before the activity starts. */
    fun fresh(): StandInBackend {
        running?.stop()
        return StandInBackend().start().also {
            running = it
            System.setProperty("ixvaza.api.base_url", it.baseUrl)
        }
    }
}
