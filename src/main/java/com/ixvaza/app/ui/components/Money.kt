/*
 * Turns amounts into price text with US digit grouping. Stored prices are in riel and are shown in
 * dollars only when the store's commerce currency is USD. The pair format can add the other
 * currency after a " · " separator.
 */
package com.ixvaza.app.ui.components

import com.ixvaza.app.model.AppConfig
import java.text.NumberFormat
import java.util.Locale

/**
 * The US locale fixes comma grouping and a dot decimal whatever the device locale is, so
 * number(1234.5, 2) gives "1,234.50".
 */
private fun number(amount: Double, decimals: Int): String {
    val f = NumberFormat.getNumberInstance(Locale.US)
    f.minimumFractionDigits = decimals
    f.maximumFractionDigits = decimals
    return f.format(amount)
}

/**
 * The code is matched case-insensitively, so "khr" with 4100.0 gives "4,100 ៛", and "eur" with 3.5
 * gives "EUR 3.50".
 */
fun formatMoney(currency: String, amount: Double): String =
    when (currency.uppercase(Locale.US)) {
        "USD" -> "$" + number(amount, 2)
        "KHR" -> number(amount, 0) + " ៛"
        else -> currency.uppercase(Locale.US) + " " + number(amount, 2)
    }

fun formatCommerceMoney(config: AppConfig, amountKhr: Double): String =
    when (config.commerce_currency.uppercase(Locale.US)) {
        "USD" -> formatMoney("USD", amountKhr / config.usd_khr_rate.coerceAtLeast(1.0))
        else -> formatMoney("KHR", amountKhr)
    }

fun formatPricePair(config: AppConfig, amountKhr: Double, amountUsd: Double? = null): String {
    val primary = formatCommerceMoney(config, amountKhr)
    if (!config.dual_currency_prices) return primary
    // A USD store pairs its dollar price with the riel amount.
    if (config.commerce_currency.uppercase(Locale.US) == "USD") return primary + " · " + formatMoney("KHR", amountKhr)
    // A given dollar price is used only if it is positive; otherwise it is derived from riel at
    // the clamped rate.
    val dual = amountUsd?.takeIf { it > 0.0 } ?: (amountKhr / config.usd_khr_rate.coerceAtLeast(1.0))
    return primary + " · " + formatMoney("USD", dual)
}
