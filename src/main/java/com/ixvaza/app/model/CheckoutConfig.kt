/*
 * Bundles the shipping addresses, payment options, wallet balance and currency settings for
 * checkout; every field has a default, so an empty instance is valid.
 */
package com.ixvaza.app.model

data class CheckoutConfig(
    val addresses: List<ShippingAddress> = emptyList(),
    val payment_methods: List<PaymentMethodOption> = emptyList(),
    val wallet_balance: Double = 0.0,
    val currency: String = "KHR",
    val commerce_currency: String = "KHR",
    val usd_khr_rate: Double = 4100.0
)
