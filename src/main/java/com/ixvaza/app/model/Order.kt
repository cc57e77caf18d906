package com.ixvaza.app.model

/**
 * Every field has a default, so a payload that omits keys still builds an Order. Amounts come in
 * two forms: subtotal, shipping_fee and total in currency (default KHR), plus separate _usd
 * copies; nothing here keeps either set equal to the other. items_count is 0 and shipping_code
 * null where a list does not send them.
 */
data class Order(
    val id: Long = 0,
    val order_number: String = "",
    val user_id: Long = 0,
    val seller_id: Long = 0,
    val status: String = "pending",
    val payment_method: String = "cod",
    val payment_status: String = "unpaid",
    val subtotal: Double = 0.0,
    val shipping_fee: Double = 0.0,
    val total: Double = 0.0,
    val currency: String = "KHR",
    val subtotal_usd: Double = 0.0,
    val shipping_fee_usd: Double = 0.0,
    val total_usd: Double = 0.0,
    val recipient_name: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val province: String? = null,
    val created_at: String? = null,
    val seller_name: String? = null,
    val buyer_name: String? = null,
    val can_receive: Boolean = false,
    val receive_enabled: Boolean = true,
    val received_at: String? = null,
    val items_count: Int = 0,
    val shipping_code: String? = null
)
