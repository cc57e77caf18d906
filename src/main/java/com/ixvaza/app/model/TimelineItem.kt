/*
 * Holds one status entry with an optional note and created_at string, defaulting to an empty
 * status.
 */
package com.ixvaza.app.model

data class TimelineItem(
    val status: String = "",
    val note: String? = null,
    val created_at: String? = null
)
