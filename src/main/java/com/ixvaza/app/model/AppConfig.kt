package com.ixvaza.app.model

/** Branding and app configuration */
data class AppConfig(
    val branding_version: String = "",
    val site_name: String = "ផ្សារបៃតង",
    val site_name_en: String = "Green Market",
    val tagline: String = "ទីផ្សារកសិផលកម្ពុជា",
    val tagline_en: String = "Cambodia agricultural marketplace",
    val logo_url: String = "",
    val logo_dark_url: String = "",
    val splash_logo_url: String = "",
    val icon_url: String = "",
    val primary_color: String = "#087C30",
    val secondary_color: String = "#149342",
    val accent_color: String = "#E6A700",
    /** Base commerce currency, KHR by default */
    val commerce_currency: String = "KHR",
    val commerce_currency_symbol: String = "៛",
    val commerce_currency_decimals: Int = 0,
    val secondary_currency: String = "USD",
    val secondary_currency_symbol: String = "$",
    val secondary_currency_decimals: Int = 2,
    val usd_khr_rate: Double = 4100.0,
    val dual_currency_prices: Boolean = true,
    val google_login_enabled: Boolean = false,
    val facebook_login_enabled: Boolean = false,
    val google_login_url: String = "",
    val facebook_login_url: String = "",
    val support_phone: String = "",
    val support_email: String = "",
    val website_url: String = "https://greenmarket.example",
    val privacy_url: String = "https://greenmarket.example/privacy",
    val terms_url: String = "https://greenmarket.example/terms"
)
