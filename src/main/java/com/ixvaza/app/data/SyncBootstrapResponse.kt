/*
 * Bootstrap reply carrying an ok flag, the snapshot and optional error text.
 */
package com.ixvaza.app.data

data class SyncBootstrapResponse(
    val ok: Boolean = false,
    val data: SyncBootstrapData = SyncBootstrapData(),
    val error: String? = null
)
