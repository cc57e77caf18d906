/*
 * Order update where status is required and payment status and note default to empty.
 */
package com.ixvaza.app.data

data class AdminOrderUpdateRequest(
    val status: String,
    val payment_status: String = "",
    val note: String = ""
)
