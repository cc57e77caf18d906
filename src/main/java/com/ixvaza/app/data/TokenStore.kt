/*
 * Keeps the auth token, active workspace, push token and a pending social sign-in attempt in one
 * private preferences file. Every write uses apply, so the disk write is queued in the background,
 * while reads in the same process see the new value at once. The social attempt's provider,
 * verifier, account type and start time are written together in one edit and removed together by
 * clearSocialAttempt or clear.
 */
package com.ixvaza.app.data

import android.content.Context

class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("phumi_auth", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString("token", null)
    fun save(token: String) = prefs.edit().putString("token", token).apply()
    /**
     * Falls back to buyer when no workspace is stored.
     */
    fun workspace(): String = prefs.getString("workspace", "buyer") ?: "buyer"
    fun saveWorkspace(workspace: String) = prefs.edit().putString("workspace", workspace).apply()
    fun pushToken(): String? = prefs.getString("push_token", null)
    fun savePushToken(token: String) = prefs.edit().putString("push_token", token).apply()
    /**
     * The start time is taken from the device clock at the moment of saving.
     */
    fun saveSocialAttempt(provider: String, verifier: String, accountType: String) {
        prefs.edit()
            .putString("social_provider", provider)
            .putString("social_verifier", verifier)
            .putString("social_account_type", accountType)
            .putLong("social_started_at", System.currentTimeMillis())
            .apply()
    }
    fun socialProvider(): String? = prefs.getString("social_provider", null)
    fun socialVerifier(): String? = prefs.getString("social_verifier", null)
    fun socialAccountType(): String = prefs.getString("social_account_type", "buyer") ?: "buyer"
    /**
     * Returns 0 when no attempt start time is stored.
     */
    fun socialStartedAt(): Long = prefs.getLong("social_started_at", 0L)
    fun clearSocialAttempt() = prefs.edit()
        .remove("social_provider")
        .remove("social_verifier")
        .remove("social_account_type")
        .remove("social_started_at")
        .apply()
    /**
     * Removes every key this class writes, token and social attempt alike, in a single edit.
     */
    fun clear() = prefs.edit()
        .remove("token")
        .remove("workspace")
        .remove("push_token")
        .remove("social_provider")
        .remove("social_verifier")
        .remove("social_account_type")
        .remove("social_started_at")
        .apply()
}
