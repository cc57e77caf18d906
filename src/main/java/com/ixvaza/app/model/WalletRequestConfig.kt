package com.ixvaza.app.model

/** Limits and payment details for wallet requests; zero limits mean none is set. */
data class WalletRequestConfig(
    val currency: String = "KHR",
    val min_amount: Double = 0.0,
    val max_amount: Double = 0.0,
    /** How a top-up can be paid or a withdrawal received. */
    val payment_methods: List<PaymentMethodOption> = emptyList()
)
