package com.ixvaza.app.data

/**
 * One realtime event, with an optional entity type and id and an untyped key-value payload.
 */
data class RealtimeEvent(
    val id: Long = 0,
    val event_type: String = "",
    val entity_type: String? = null,
    val entity_id: Long? = null,
    val payload: Map<String, Any> = emptyMap(),
    val created_at: String = ""
)
