package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.PaymentMethodOption

// Default content type for payment rows: none.
internal object CheckoutPaymentNoContentType : (PaymentMethodOption) -> Nothing? {
    /**
     * Always null, so every payment row shares one content type.
     */
    override fun invoke(option: PaymentMethodOption): Nothing? = null
}
