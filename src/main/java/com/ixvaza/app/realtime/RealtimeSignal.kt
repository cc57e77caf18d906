package com.ixvaza.app.realtime

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Asks the view model for an immediate realtime poll, e.g. when a push message arrives. */
object RealtimeSignal {
    private val signals = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = signals.asSharedFlow()

    fun emit() { signals.tryEmit(Unit) }
}
