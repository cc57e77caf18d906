/*
 * Changes reply pairing a list of realtime events with cursor metadata and optional error text.
 */
package com.ixvaza.app.data

data class SyncChangesResponse(
    val ok: Boolean = false,
    val data: List<RealtimeEvent> = emptyList(),
    val meta: SyncMeta = SyncMeta(),
    val error: String? = null
)
