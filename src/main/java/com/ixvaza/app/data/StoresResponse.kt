/*
 * Wraps a list of stores with an ok flag and an error, defaulting to false, empty and null.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Store

data class StoresResponse(
    val ok: Boolean = false,
    val data: List<Store> = emptyList(),
    val error: String? = null,
)
