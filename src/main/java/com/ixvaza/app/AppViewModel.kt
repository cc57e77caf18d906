/*
 * Holds the app's session, branding, workspace and badge counters as Compose state, and drives the
 * flows that change them. At construction it reloads branding, restores the signed-in profile, and
 * starts realtime polling on two triggers: each RealtimeSignal event, and a 15-second timer that
 * runs only while the app is in the foreground. The password, registration and social logins each
 * finish in the same way: set the user, save the workspace, register the push token and poll.
 * TokenStore holds the workspace and the social-login attempt, and RealtimeStore holds the poll
 * cursor. Two boolean flags stop branding refreshes and polls from overlapping.
 */
package com.ixvaza.app

import android.app.Application
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ixvaza.app.data.ApiClient
import com.ixvaza.app.data.BrandingStore
import com.ixvaza.app.data.CartResponse
import com.ixvaza.app.data.CategorySaveRequest
import com.ixvaza.app.data.DeviceRegisterRequest
import com.ixvaza.app.data.FeatureFlags
import com.ixvaza.app.data.LaunchStore
import com.ixvaza.app.data.Repository
import com.ixvaza.app.data.TokenStore
import com.ixvaza.app.model.AppConfig
import com.ixvaza.app.model.User
import com.ixvaza.app.realtime.RealtimeSignal
import com.ixvaza.app.realtime.RealtimeStore
import com.ixvaza.app.util.imageUriToDataUrl
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val tokenStore = TokenStore(app)
    private val brandingStore = BrandingStore(app)

    private val realtimeStore = RealtimeStore(app)
    private val launchStore = LaunchStore(app)
    /**
     * The client and the repository are both given the same TokenStore instance.
     */
    val repository = Repository(ApiClient.create(tokenStore), tokenStore)

    var user by mutableStateOf<User?>(null); private set
    /**
     * Starts from the branding saved on the device, so screens have a config before the network
     * refresh finishes.
     */
    var appConfig by mutableStateOf(brandingStore.load()); private set
    var brandingRefreshing by mutableStateOf(false); private set
    /**
     * Starts true and is cleared only at the end of bootstrap, including when no token is stored.
     */
    var booting by mutableStateOf(true); private set
    var welcomeCompleted by mutableStateOf(launchStore.welcomeCompleted()); private set
    var authError by mutableStateOf<String?>(null); private set
    var socialAuthBusy by mutableStateOf(false); private set
    /**
     * Only "km" and "en" are produced by toggleLanguage; tr returns the English text for any value
     * other than "km".
     */
    var language by mutableStateOf("km")
    /**
     * Restored from TokenStore; refreshRealtime and bootstrap may replace it with "buyer" or
     * another mode when the user lacks the saved one.
     */
    var workspace by mutableStateOf(tokenStore.workspace())
    var unreadNotifications by mutableIntStateOf(0)
        private set
    var unreadChat by mutableIntStateOf(0)
        private set
    var cartCount by mutableIntStateOf(0)
        private set
    var walletBalance by mutableDoubleStateOf(0.0)
        private set
    var features by mutableStateOf(FeatureFlags())
        private set
    /**
     * A counter that is bumped on realtime events, manual refresh, category save and workspace
     * switch, so screens can key their reloads on it.
     */
    var realtimeRevision by mutableLongStateOf(0L)
        private set

    /**
     * Written by setForeground and read by the polling loop to decide whether a timer tick polls.
     */
    @Volatile private var foreground = false
    /**
     * Guards against overlapping polls; a call that arrives while a poll runs is dropped, not
     * queued.
     */
    private var realtimeRefreshing = false

    init {
        refreshBranding()
        bootstrap()
        // The revision is bumped even when the poll is skipped because one is already running.
        viewModelScope.launch {
            RealtimeSignal.events.collect {
                realtimeRevision += 1
                refreshRealtime()
            }
        }
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled; a tick polls only when the app is in the
            // foreground and a token exists.
            while (isActive) {
                delay(15_000)
                if (foreground && repository.hasToken()) refreshRealtime()
            }
        }
    }

    fun setForeground(value: Boolean) {
        foreground = value
        // Returning to the foreground polls at once instead of waiting for the next 15-second
        // tick.
        if (value && repository.hasToken()) refreshRealtime()
    }

    fun requestManualRefresh() {
        realtimeRevision += 1
        refreshBranding()
        refreshRealtime()
    }

    /**
     * Network failures and not-ok responses keep the current appConfig; the flag is cleared in
     * every case because runCatching absorbs the exception.
     */
    fun refreshBranding() = viewModelScope.launch {
        if (brandingRefreshing) return@launch
        brandingRefreshing = true
        runCatching { repository.config() }
            .onSuccess {
                if (it.ok) {
                    appConfig = it.data
                    brandingStore.save(it.data)
                }
            }
        brandingRefreshing = false
    }

    /** Polls realtime state from the cursor saved for the current user and workspace. */
    fun refreshRealtime() = viewModelScope.launch {
        // Skipped when signed out or while another poll is running.
        if (!repository.hasToken() || realtimeRefreshing) return@launch
        realtimeRefreshing = true
        runCatching {
            val local = realtimeStore.load()
            // The saved cursor is reused only when it belongs to the current user id and
            // workspace; for example, a cursor saved for user 5 in "seller" is dropped after user
            // 5 moves to "buyer", and polling restarts from an empty state.
            val state = if (local.cursor != null && local.seller_id == user?.id && local.workspace == workspace) local else {
                // With no user the comparison is null, not false, so the workspace is kept as it
                // is.
                if (user?.modes?.contains(workspace) == false) workspace = "buyer"
                tokenStore.saveWorkspace(workspace)
                realtimeStore.emptyFor(user?.id ?: 0, workspace)
            }
            val response = repository.realtimePoll(state.cursor, state.pending_order_ids, state.pending_notification_ids, workspace)
            // On a not-ok response neither the counters nor the cursor change, so the next poll
            // resends the same cursor.
            if (!response.ok) return@runCatching
            unreadNotifications = response.unread_notifications
            features = response.features

            walletBalance = response.wallet_balance
            // If no user is loaded the copy is skipped and user stays null; the prepaid deposit
            // value fills both deposit fields.
            user = user?.copy(
                payment_request_url = response.owner_panel_url,
                balance = response.wallet_balance,
                cash_balance = response.cash_balance,
                prepaid_deposit_balance = response.prepaid_deposit_balance,
                deposit_balance = response.prepaid_deposit_balance,
                credit_used = response.credit_used,
                credit_available = response.credit_available,
                credit_limit = response.credit_limit,
                credit_status = response.credit_status,
                vip_tier = response.vip_tier,
                zero_to_hero_points = response.zero_to_hero_points
            )
            // The new cursor is stored together with this response's order and notification ids,
            // tagged with the user id and workspace that the next poll compares against.
            realtimeStore.save(
                response.cursor,
                response.unread_notifications,
                response.new_order_ids,
                response.notification_ids,
                user?.id ?: 0,
                workspace
            )
        }
        // Cleared after runCatching, so a thrown error cannot leave polling blocked.
        realtimeRefreshing = false
    }

    /** Registers the current FCM token with the backend for the signed-in session. */
    fun registerPushDevice() {
        // Returns early when signed out or when FirebaseApp.initializeApp returns null, which
        // happens when no Firebase configuration is available.
        if (!repository.hasToken() || FirebaseApp.initializeApp(getApplication()) == null) return
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token.isBlank()) return@addOnSuccessListener
            // The token is saved locally before the backend call, so it is kept even if
            // registration fails.
            tokenStore.savePushToken(token)
            // Registration errors are ignored; the next sign-in or bootstrap calls
            // registerPushDevice again.
            viewModelScope.launch {
                runCatching {
                    repository.registerDevice(
                        DeviceRegisterRequest(
                            token = token,
                            platform = "android",
                            device_name = "${Build.MANUFACTURER} ${Build.MODEL}",
                            app_version = BuildConfig.VERSION_NAME,
                            locale = getApplication<Application>().resources.configuration.locales[0]?.toLanguageTag()
                        )
                    )
                }
            }
        }
    }

    /**
     * Chooses the Khmer text only when the language is "km".
     */
    fun tr(km: String, en: String) = if (language == "km") km else en

    fun toggleLanguage() { language = if (language == "km") "en" else "km" }

    private fun syncCart(response: CartResponse): CartResponse {
        // The badge is the sum of quantities with negatives counted as zero; for example, 2, 3 and
        // -1 give 5. A not-ok response leaves the count unchanged, and the response is returned as
        // it is.
        if (response.ok) cartCount = response.data.sumOf { it.quantity.coerceAtLeast(0) }
        return response
    }

    /**
     * None of these catch errors, so network exceptions reach the caller and the badge stays
     * unchanged.
     */
    suspend fun loadCart(): CartResponse = syncCart(repository.cart())
    suspend fun addToCart(productId: Long, quantity: Int = 1): CartResponse = syncCart(repository.addCart(productId, quantity))
    suspend fun updateCartItem(productId: Long, quantity: Int): CartResponse = syncCart(repository.updateCart(productId, quantity))
    suspend fun removeFromCart(productId: Long): CartResponse = syncCart(repository.removeCart(productId))
    /**
     * Resets only the local badge; the server cart is not touched.
     */
    fun markCartCheckedOut() { cartCount = 0 }

    /**
     * Negative values are clamped to zero.
     */
    fun updateUnreadChat(value: Int) { unreadChat = value.coerceAtLeast(0) }

    /**
     * The flag is persisted first, so the welcome flow stays finished after a restart.
     */
    fun completeWelcome() { launchStore.setWelcomeCompleted(true); welcomeCompleted = true }

    /** Skipping the tips finishes the welcome flow just as completing them does. */
    fun skipWelcome() = completeWelcome()

    /** Clears the welcome-completed flag so the welcome flow is shown again. */
    fun resetWelcome() { launchStore.setWelcomeCompleted(false); welcomeCompleted = false }

    /**
     * Without a stored token this only toggles booting; with one, it loads the profile and picks a
     * workspace.
     */
    fun bootstrap() = viewModelScope.launch {
        booting = true
        if (repository.hasToken()) {
            val result = runCatching { repository.me() }
            result.onSuccess {
                if (it.ok) {
                    user = it.data
                    // Keeps the saved workspace if the user has that mode, otherwise uses the
                    // first listed mode, otherwise "buyer"; for example, saved "seller" with modes
                    // ["buyer"] gives "buyer", and empty modes give "buyer".
                    workspace = tokenStore.workspace().takeIf { mode -> it.data?.modes?.contains(mode) == true } ?: it.data?.modes?.firstOrNull() ?: "buyer"
                    tokenStore.saveWorkspace(workspace)
                    // Runs after user is set, because the poll tags its cursor with the user id.
                    registerPushDevice()
                    refreshRealtime()
                }
                else repository.clearToken()
            }
            // Any failure of the profile request but a network error clears the stored token just
            // like a not-ok response does; without network the session is kept for the next start.
            if (result.isFailure && result.exceptionOrNull() !is IOException) repository.clearToken()
        }
        // Cleared after every path, so the UI leaves its boot state even when the profile request
        // fails.
        booting = false
    }

    /**
     * Builds the social login URL with a PKCE challenge. The one-time verifier is stored locally and
     * never appears in the URL; only its SHA-256 challenge is sent.
     */
    fun socialLoginUrl(provider: String, accountType: String = "buyer"): String? {
        // A previous auth error is cleared at the start of each attempt.
        authError = null
        // The provider name is lowercased; a configured URL is used unless it is blank, and any
        // provider other than google or facebook gets no URL.
        val url = when (provider.lowercase()) {
            "google" -> appConfig.google_login_url?.takeIf { it.isNotBlank() }
                ?: "https://shop.example/mobile-auth/google"
            "facebook" -> appConfig.facebook_login_url?.takeIf { it.isNotBlank() }
                ?: "https://shop.example/mobile-auth/facebook"
            else -> null
        }
        if (url == null) {
            authError = tr("មិនស្គាល់ប្រភេទ Social Login", "Unknown social login provider")
            return null
        }

        // 48 random bytes encode to exactly 64 URL-safe Base64 characters without padding, within
        // the 43 to 128 characters PKCE allows for a verifier.
        val random = ByteArray(48)
        java.security.SecureRandom().nextBytes(random)
        val verifier = Base64.encodeToString(random, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The S256 challenge is the SHA-256 of the verifier's ASCII bytes; its 32-byte digest
        // encodes to 43 characters.
        val digest = java.security.MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.US_ASCII))
        val challenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Any account type other than "seller" becomes "buyer", so the URL carries only those two
        // values.
        val safeAccountType = if (accountType == "seller") "seller" else "buyer"
        // handleSocialAuthUri reads the verifier and account type back when the callback arrives.
        tokenStore.saveSocialAttempt(provider.lowercase(), verifier, safeAccountType)
        // The parameters are appended to any query the configured URL already has, and Uri.Builder
        // encodes them.
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("account_type", safeAccountType)
            .appendQueryParameter("code_challenge", challenge)
            .build()
            .toString()
    }

    /**
     * Consumes the app-scheme social login callback and exchanges its authorization code together
     * with the stored verifier. Returns true only when the URI belongs to this flow.
     */
    fun handleSocialAuthUri(uri: Uri?): Boolean {
        if (uri == null || uri.scheme != "ixvaza" || uri.host != "auth" || uri.path != "/callback") return false
        val errorCode = uri.getQueryParameter("error")
        // A provider error ends the attempt: the stored verifier is cleared and a known error code
        // is turned into a localized message.
        if (!errorCode.isNullOrBlank()) {
            tokenStore.clearSocialAttempt()
            socialAuthBusy = false
            authError = when (errorCode) {
                "provider_unavailable" -> tr("Google/Facebook មិនទាន់បានកំណត់នៅ Website", "Google/Facebook is not configured on the Website")
                "account_pending" -> tr("គណនីកំពុងរង់ចាំការអនុម័ត", "Account is pending approval")
                "expired" -> tr("ការចូលគណនីបានផុតកំណត់។ សូមសាកម្តងទៀត", "Login expired. Please try again")
                else -> tr("មិនអាចចូលគណនីបាន។ សូមសាកម្តងទៀត", "Social login failed. Please try again")
            }
            return true
        }
        val code = uri.getQueryParameter("code").orEmpty()
        val verifier = tokenStore.socialVerifier().orEmpty()
        val accountType = tokenStore.socialAccountType()
        val startedAt = tokenStore.socialStartedAt()
        // Rejects a blank code, a missing verifier, a missing start time, or an attempt older than
        // 900,000 ms; for example, one started 16 minutes ago is 960,000 ms old and is rejected.
        if (code.isBlank() || verifier.isBlank() || startedAt <= 0L || System.currentTimeMillis() - startedAt > 15 * 60 * 1000L) {
            tokenStore.clearSocialAttempt()
            authError = tr("ការចូលគណនីបានផុតកំណត់។ សូមសាកម្តងទៀត", "Login expired. Please try again")
            return true
        }
        // Set before launching, and cleared inside the coroutine once the exchange finishes.
        socialAuthBusy = true
        viewModelScope.launch {
            runCatching { repository.socialExchange(code, verifier) }
                .onSuccess {
                    val loggedInUser = it.user
                    if (it.ok && loggedInUser != null) {
                        user = loggedInUser
                        // The seller workspace is chosen only when seller was requested at the
                        // start and the account has that mode.
                        workspace = if (accountType == "seller" && loggedInUser.modes.contains("seller")) "seller" else "buyer"
                        tokenStore.saveWorkspace(workspace)
                        tokenStore.clearSocialAttempt()
                        authError = null
                        registerPushDevice()
                        refreshRealtime()
                    } else {
                        authError = it.error ?: tr("មិនអាចចូលគណនីបាន", "Social login failed")
                    }
                }
                .onFailure { authError = it.message ?: tr("បញ្ហាបណ្តាញ", "Network error") }
            // Cleared after success, failure and error alike, so each stored verifier is exchanged
            // at most once by this flow.
            tokenStore.clearSocialAttempt()
            socialAuthBusy = false
        }
        return true
    }

    /**
     * A password login always starts in the buyer workspace; onDone receives false on a not-ok
     * response or an error.
     */
    fun login(identifier: String, password: String, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        authError = null
        runCatching { repository.login(identifier, password) }
            .onSuccess {
                if (it.ok) { user = it.user; workspace = "buyer"; tokenStore.saveWorkspace("buyer"); registerPushDevice(); refreshRealtime(); onDone(true) }
                else { authError = it.error ?: "Login failed"; onDone(false) }
            }
            .onFailure { authError = it.message ?: "Network error"; onDone(false) }
    }

    /**
     * A pending registration counts as not signed in; the message falls back to the error and then
     * to "Registration pending".
     */
    fun register(name: String, email: String, phone: String, password: String, seller: Boolean, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        authError = null
        runCatching { repository.register(name, email, phone, password, seller) }
            .onSuccess {
                if (it.ok && !it.pending) { user = it.user; workspace = if (seller) "seller" else "buyer"; tokenStore.saveWorkspace(workspace); registerPushDevice(); refreshRealtime(); onDone(true) }
                else { authError = it.message ?: it.error ?: "Registration pending"; onDone(false) }
            }
            .onFailure { authError = it.message ?: "Network error"; onDone(false) }
    }

    /**
     * Resets the user, workspace and cart badge only after repository.logout returns, then calls
     * onDone.
     */
    fun logout(onDone: () -> Unit) = viewModelScope.launch {
        repository.logout(); user = null; workspace = "buyer"; cartCount = 0; onDone()
    }

    fun logoutAll(onDone: () -> Unit) = viewModelScope.launch {
        repository.logoutAll(); user = null; workspace = "buyer"; cartCount = 0; onDone()
    }

    /**
     * A null profile is ignored, so a failed lookup does not sign the user out locally.
     */
    fun updateUser(updated: User?) { if (updated != null) user = updated }

    fun refreshMe() = viewModelScope.launch {
        // Errors and not-ok responses leave the current user as it is.
        runCatching { repository.me() }.onSuccess { if (it.ok) updateUser(it.data) }
    }

    /** True while saveCategory runs. */
    val loading = mutableStateOf(false)

    /** Saves a category from the admin category dialog, reading a picked image into the request. */
    fun saveCategory(id: Long?, name: String, nameEn: String, sortOrder: Int, image: Uri?) = viewModelScope.launch {
        // Cleared after the save whether it succeeds or throws, since runCatching absorbs errors.
        loading.value = true
        runCatching {
            // A null id is sent as 0, and both names are trimmed; the picked image is converted by
            // imageUriToDataUrl with 8 * 1024 * 1024 as its third argument.
            repository.adminCategorySave(CategorySaveRequest(id = id ?: 0L, name = name.trim(), name_en = nameEn.trim(), sort_order = sortOrder, image_base64 = imageUriToDataUrl(getApplication(), image, 8 * 1024 * 1024)))
        }
        loading.value = false
        // Lets the category list reload with the saved row.
        realtimeRevision += 1
    }

    /** The route the navigation graph shows now; null before the graph exists. */
    var currentRoute by mutableStateOf<String?>(null)
        private set

    /**
     * Called by the navigation host on each destination change.
     */
    fun onRouteChanged(route: String) { currentRoute = route }

    fun switchWorkspace(mode: String) {
        // Ignored when signed out or when the user lacks the mode; a switch also makes the next
        // poll drop the cursor saved for the old workspace.
        if (user?.modes?.contains(mode) == true) { workspace = mode; tokenStore.saveWorkspace(mode); realtimeRevision += 1 }
    }

}
