/*
 * Cursor and server time sent with changes; both default to zero or empty.
 */
package com.ixvaza.app.data

data class SyncMeta(
    val cursor: Long = 0,
    val server_time: String = ""
)
