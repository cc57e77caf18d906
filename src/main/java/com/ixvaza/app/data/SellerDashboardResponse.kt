/*
 * Pairs ok and error with a SellerDashboard that falls back to SellerDashboard() rather than null.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.SellerDashboard

data class SellerDashboardResponse(
    val ok: Boolean = false,
    val data: SellerDashboard = SellerDashboard(),
    val error: String? = null
)
