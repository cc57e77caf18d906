/*
 * Stores an AppConfig in a private SharedPreferences file and rebuilds one from it. save writes
 * each field under its own key in a single editor batch, and load reads the same keys back,
 * falling back to a fixed default for any key never written. The two methods must keep key names
 * and value types in step. A key renamed in only one of them makes load quietly return the
 * default. Calling load before any save yields a config built entirely from those defaults.
 */
package com.ixvaza.app.data

import android.content.Context

import com.ixvaza.app.model.AppConfig

/**
 * Instances created with the same context share one named preferences file, so branding saved
 * through one instance is visible to the others.
 */
class BrandingStore(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val prefs = context.getSharedPreferences("phumi_branding", Context.MODE_PRIVATE)

    /**
     * Builds the config from stored values, taking each one's fallback when its key is absent. For
     * example, with nothing saved, primary_color comes back as #087C30 and the rate as 4100.0. The
     * elvis fallbacks repeat each default only because getString is typed as nullable.
     */
    fun load(): AppConfig {
        // Each key must be read with the same typed getter that save used, or SharedPreferences
        // throws ClassCastException. The commerce decimals default to 0, the secondary decimals to
        // 2, dual prices to true and both login flags to false.
        return AppConfig(
            branding_version = prefs.getString("branding_version", "") ?: "",
            site_name = prefs.getString("site_name", "Green Field Market") ?: "Green Field Market",
            site_name_en = prefs.getString("site_name_en", "Green Field Market") ?: "Green Field Market",
            tagline = prefs.getString("tagline", "ទីផ្សារកសិផលកម្ពុជា") ?: "ទីផ្សារកសិផលកម្ពុជា",
            tagline_en = prefs.getString("tagline_en", "Cambodia agricultural marketplace") ?: "Cambodia agricultural marketplace",
            logo_url = prefs.getString("logo_url", "") ?: "",
            logo_dark_url = prefs.getString("logo_dark_url", "") ?: "",
            splash_logo_url = prefs.getString("splash_logo_url", "") ?: "",
            icon_url = prefs.getString("icon_url", "") ?: "",
            primary_color = prefs.getString("primary_color", "#087C30") ?: "#087C30",
            secondary_color = prefs.getString("secondary_color", "#149342") ?: "#149342",
            accent_color = prefs.getString("accent_color", "#E6A700") ?: "#E6A700",
            commerce_currency = prefs.getString("commerce_currency", "KHR") ?: "KHR",
            commerce_currency_symbol = prefs.getString("commerce_currency_symbol", "៛") ?: "៛",
            commerce_currency_decimals = prefs.getInt("commerce_currency_decimals", 0),
            secondary_currency = prefs.getString("secondary_currency", "USD") ?: "USD",
            secondary_currency_symbol = prefs.getString("secondary_currency_symbol", "$") ?: "$",
            secondary_currency_decimals = prefs.getInt("secondary_currency_decimals", 2),
            // The rate is stored as raw double bits since SharedPreferences has no double type
            usd_khr_rate = java.lang.Double.longBitsToDouble(prefs.getLong("usd_khr_rate_bits", java.lang.Double.doubleToRawLongBits(4100.0))),
            dual_currency_prices = prefs.getBoolean("dual_currency_prices", true),
            google_login_enabled = prefs.getBoolean("google_login_enabled", false),
            facebook_login_enabled = prefs.getBoolean("facebook_login_enabled", false),
            google_login_url = prefs.getString("google_login_url", "") ?: "",
            facebook_login_url = prefs.getString("facebook_login_url", "") ?: "",
            support_phone = prefs.getString("support_phone", "") ?: "",
            support_email = prefs.getString("support_email", "") ?: "",
            website_url = prefs.getString("website_url", "https://market.example") ?: "https://market.example",
            privacy_url = prefs.getString("privacy_url", "https://market.example/privacy") ?: "https://market.example/privacy",
            terms_url = prefs.getString("terms_url", "https://market.example/terms") ?: "https://market.example/terms"
        )
    }

    /**
     * Writes every field and overwrites any earlier values. apply updates the in-memory copy at
     * once and writes to disk in the background, so there is no success result to check, and a
     * following load already sees the new values.
     */
    fun save(config: AppConfig) {
        // These keys match load one for one. usd_khr_rate_bits holds the rate's raw long bits, so
        // the exact double comes back; 4100.0, for example, round-trips unchanged.
        prefs.edit()
            .putString("branding_version", config.branding_version)
            .putString("site_name", config.site_name)
            .putString("site_name_en", config.site_name_en)
            .putString("tagline", config.tagline)
            .putString("tagline_en", config.tagline_en)
            .putString("logo_url", config.logo_url)
            .putString("logo_dark_url", config.logo_dark_url)
            .putString("splash_logo_url", config.splash_logo_url)
            .putString("icon_url", config.icon_url)
            .putString("primary_color", config.primary_color)
            .putString("secondary_color", config.secondary_color)
            .putString("accent_color", config.accent_color)
            .putString("commerce_currency", config.commerce_currency)
            .putString("commerce_currency_symbol", config.commerce_currency_symbol)
            .putInt("commerce_currency_decimals", config.commerce_currency_decimals)
            .putString("secondary_currency", config.secondary_currency)
            .putString("secondary_currency_symbol", config.secondary_currency_symbol)
            .putInt("secondary_currency_decimals", config.secondary_currency_decimals)
            .putLong("usd_khr_rate_bits", java.lang.Double.doubleToRawLongBits(config.usd_khr_rate))
            .putBoolean("dual_currency_prices", config.dual_currency_prices)
            .putBoolean("google_login_enabled", config.google_login_enabled)
            .putBoolean("facebook_login_enabled", config.facebook_login_enabled)
            .putString("google_login_url", config.google_login_url)
            .putString("facebook_login_url", config.facebook_login_url)
            .putString("support_phone", config.support_phone)
            .putString("support_email", config.support_email)
            .putString("website_url", config.website_url)
            .putString("privacy_url", config.privacy_url)
            .putString("terms_url", config.terms_url)
            .apply()
    }
}
