package com.ixvaza.app.ui.components

import com.ixvaza.app.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyTest {
    @Test
    fun pricePairPrefersAGivenUsdPriceConvertsOtherwiseAndDropsItWhenSingleCurrency() {
        val config = AppConfig(usd_khr_rate = 4100.0)
        assertEquals("4,000 ៛ · $1.00", formatPricePair(config, 4000.0, 1.0))
        assertEquals("41,000 ៛ · $10.00", formatPricePair(config, 41000.0, 0.0))
        assertEquals("41,000 ៛", formatPricePair(config.copy(dual_currency_prices = false), 41000.0, 10.0))
        // A USD store shows riel amounts converted, then the riel amount; a rate below 1 counts as 1.
        assertEquals("$5.00 · 5 ៛", formatPricePair(config.copy(commerce_currency = "usd", usd_khr_rate = 0.0), 5.0))
    }
}
