/*
 * Pairs a checkout configuration with an ok flag and a nullable error message.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.CheckoutConfig

data class CheckoutConfigResponse(
    val ok: Boolean = false,
    val data: CheckoutConfig = CheckoutConfig(),
    val error: String? = null
)
