/*
 * Wraps non-null dashboard data, defaulting to AdminDashboard(), with status and error.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.AdminDashboard

data class AdminDashboardResponse(
    val ok: Boolean = false,
    val data: AdminDashboard = AdminDashboard(),
    val error: String? = null
)
