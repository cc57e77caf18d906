/*
 * Home response envelope with an ok flag, a non-null HomeData payload and optional error text.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.HomeData

data class HomeResponse(
    val ok: Boolean = false,
    val data: HomeData = HomeData(),
    val error: String? = null
)
