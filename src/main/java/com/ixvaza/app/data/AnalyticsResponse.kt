/*
 * Envelope pairing an ok flag with AnalyticsData and a nullable error string.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.AnalyticsData

data class AnalyticsResponse(
    val ok: Boolean = false,
    val data: AnalyticsData = AnalyticsData(),
    val error: String? = null
)
