/*
 * Repository is the app's data layer: it hides ApiService and TokenStore behind one set of suspend
 * calls. Most methods forward to a single ApiService call, sometimes wrapping plain arguments into
 * request objects or applying defaults. The auth methods write the stored token after a successful
 * reply, and the logout methods clear it locally even when the server calls fail. checkout alone
 * reads a raw HTTP response and turns every error status into a CheckoutResponse with ok = false.
 * Exceptions from the other API calls are not caught here and reach the caller.
 */
package com.ixvaza.app.data

import com.google.gson.Gson
import okhttp3.MultipartBody

/**
 * Keeps no state of its own; session state lives in tokenStore, which the auth and logout methods
 * write and hasToken reads.
 */
class Repository(
    private val api: ApiService,
    private val tokenStore: TokenStore
) {
    /**
     * A null, empty or whitespace-only token counts as none. Only the local store is checked, so
     * the server may still reject a token found here.
     */
    fun hasToken(): Boolean = !tokenStore.token().isNullOrBlank()

    suspend fun config(): AppConfigResponse = api.config()
    /**
     * parent defaults to null, but type has no default, so callers must always pass it, even if
     * only as null.
     */
    suspend fun locations(parent: String? = null, type: String?): LocationsResponse = api.locations(parent = parent, type = type)
    suspend fun syncBootstrap(): SyncBootstrapResponse = api.syncBootstrap()
    suspend fun syncChanges(since: Long): SyncChangesResponse = api.syncChanges(since)
    suspend fun registerDevice(body: DeviceRegisterRequest): BasicResponse = api.registerDevice(body)
    /**
     * Wraps the push token in a DeviceTokenRequest; logout builds the same request from the stored
     * push token.
     */
    suspend fun unregisterDevice(token: String): BasicResponse = api.unregisterDevice(DeviceTokenRequest(token))
    suspend fun notificationReadAll(): BasicResponse = api.notificationReadAll()
    /**
     * The id lists are joined with commas and no spaces, so [3, 7] is sent as "3,7" and an empty
     * list as an empty string. The cursor is passed through unchanged, including null.
     */
    suspend fun realtimePoll(cursor: Long?, pendingOrderIds: List<Long>, pendingNotificationIds: List<Long>, workspace: String): RealtimePollResponse =
        api.realtimePoll(cursor, pendingOrderIds.joinToString(","), pendingNotificationIds.joinToString(","), workspace)

    /**
     * mode defaults to "buyer" here and in chatMessages and orders, so seller or admin views must
     * pass mode explicitly.
     */
    suspend fun chatConversations(mode: String? = "buyer"): ChatConversationsResponse = api.chatConversations(mode = mode)
    suspend fun createChat(body: ChatCreateRequest): ChatMutationResponse = api.chatCreate(body)
    /**
     * after defaults to 0L, which the chatMessages call receives as its after value.
     */
    suspend fun chatMessages(id: Long, after: Long = 0L, mode: String? = "buyer"): ChatMessagesResponse = api.chatMessages(id, after, mode)
    suspend fun sendChat(id: Long, body: String, mode: String, imageBase64: String = ""): ChatMutationResponse = api.chatSend(id, ChatSendRequest(body, mode, imageBase64))
    suspend fun readChat(id: Long, mode: String): ChatMutationResponse = api.chatRead(id, ChatModeRequest(mode))

    /**
     * The response is returned whether or not it succeeded, so callers must check ok themselves. A
     * reply with ok = false or a blank token leaves any previously stored token in place, and an
     * exception from the API call saves nothing.
     */
    suspend fun login(identifier: String, password: String): AuthResponse {
        val response = api.login(LoginRequest(identifier, password))
        if (response.ok && !response.token.isNullOrBlank()) {
            tokenStore.save(response.token!!)
        }
        return response
    }

    /**
     * Exchanges code and verifier for a session and stores the token under the same rule as login.
     */
    suspend fun socialExchange(code: String, verifier: String): AuthResponse {
        val response = api.socialExchange(SocialAuthExchangeRequest(code, verifier))
        if (response.ok && !response.token.isNullOrBlank()) {
            tokenStore.save(response.token!!)
        }
        return response
    }

    /**
     * Blank email or phone values become null before sending, so "  " is sent as null and null
     * stays null. The seller flag selects account_type "seller" or "buyer". The token is stored
     * under the same rule as login.
     */
    suspend fun register(name: String, email: String?, phone: String?, password: String, seller: Boolean): AuthResponse {
        val response = api.register(RegisterRequest(
            name = name,
            email = email?.ifBlank { null },
            phone = phone?.ifBlank { null },
            password = password,
            account_type = if (seller) "seller" else "buyer"
        ))
        if (response.ok && !response.token.isNullOrBlank()) {
            tokenStore.save(response.token!!)
        }
        return response
    }

    /**
     * The push token is unregistered first, then the server session is ended, and the local store
     * is cleared last. Each remote call sits inside runCatching, so a network or server failure in
     * either one still lets tokenStore.clear() run.
     */
    suspend fun logout() {
        val pushToken = tokenStore.pushToken()
        if (!pushToken.isNullOrBlank()) runCatching { api.unregisterDevice(DeviceTokenRequest(pushToken)) }
        runCatching { api.logout() }
        tokenStore.clear()
    }

    suspend fun sessions(): SessionsResponse = api.sessions()
    /**
     * Wraps the session id in an IdRequest. Unlike logout, this leaves the local token untouched.
     */
    suspend fun revokeSession(id: Long): SessionRevokeResponse = api.sessionRevoke(IdRequest(id))

    /**
     * Unlike logout, this does not unregister the push token. A failed server call is ignored and
     * the local token is cleared anyway.
     */
    suspend fun logoutAll() {
        runCatching { api.logoutAll() }
        tokenStore.clear()
    }

    /**
     * Clears local storage only; no server call is made.
     */
    fun clearToken() = tokenStore.clear()

    suspend fun me(): UserResponse = api.me()
    suspend fun saveProfile(body: ProfileSaveRequest): UserResponse = api.profileSave(body)

    suspend fun addresses(): AddressesResponse = api.addresses()
    suspend fun saveAddress(body: AddressSaveRequest): AddressResponse = api.addressSave(body)
    suspend fun deleteAddress(id: Long): BasicResponse = api.addressDelete(IdRequest(id))
    suspend fun setDefaultAddress(id: Long): BasicResponse = api.addressDefault(IdRequest(id))
    suspend fun checkoutConfig(): CheckoutConfigResponse = api.checkoutConfig()

    suspend fun home(): HomeResponse = api.home()
    suspend fun categories(): CategoriesResponse = api.categories()
    suspend fun products(q: String? = null, category: Long? = null, seller: Long? = null): ProductsResponse = api.products(q = q, categoryId = category, sellerId = seller)
    suspend fun product(id: Long): ProductResponse = api.product(id)
    suspend fun stores(q: String? = null): StoresResponse = api.stores(q)
    suspend fun store(id: Long): StoreResponse = api.store(id)

    suspend fun cart(): CartResponse = api.cart()
    /**
     * qty defaults to 1. removeCart below sends the same CartRequest shape with quantity 0 to the
     * cartRemove endpoint.
     */
    suspend fun addCart(id: Long, qty: Int = 1): CartResponse = api.cartAdd(CartRequest(id, quantity = qty))
    suspend fun updateCart(id: Long, qty: Int): CartResponse = api.cartUpdate(CartRequest(id, quantity = qty))
    suspend fun removeCart(id: Long): CartResponse = api.cartRemove(CartRequest(id, quantity = 0))

    /**
     * api.checkout returns a Retrofit Response rather than a parsed body, so a non-2xx status does
     * not throw here; only transport failures propagate. The success and error paths below both
     * return a CheckoutResponse.
     */
    suspend fun checkout(body: CheckoutRequest): CheckoutResponse {
        val response = api.checkout(body)
        if (response.isSuccessful) {
            // A successful status with no body still counts as a failure, reported with error_code
            // "empty_response" instead of null.
            return response.body() ?: CheckoutResponse(ok = false, error_code = "empty_response", error = "Empty response from checkout API")
        }

        // The error body may carry a structured checkout response; otherwise report the HTTP code.
        val raw = runCatching { response.errorBody()?.string().orEmpty() }.getOrDefault("")
        // A blank error body, or one Gson cannot parse, leaves parsed null and falls through to
        // the generic "http_<code>" response. A 409, for example, gives error_code "http_409".
        val parsed = if (raw.isNotBlank()) {
            // A new Gson instance is built on each failed checkout that has a non-blank error
            // body.
            runCatching { Gson().fromJson(raw, CheckoutResponse::class.java) }.getOrNull()
        } else {
            null
        }

        // ok is forced to false because the parsed error body may claim ok = true while the HTTP
        // status says otherwise. Every other field of the parsed body, such as error_code and
        // error, is kept.
        return parsed?.copy(ok = false) ?: CheckoutResponse(
            ok = false,
            error_code = "http_${response.code()}",
            error = "Checkout failed (HTTP ${response.code()})"
        )
    }
    /**
     * Returns buyer orders unless another mode is given; sellerOrders and adminOrders call
     * separate endpoints with no mode.
     */
    suspend fun orders(mode: String? = "buyer"): OrdersResponse = api.orders(mode = mode)
    suspend fun order(id: Long): OrderResponse = api.order(id)
    suspend fun orderConfirmReceived(id: Long): BasicResponse = api.orderConfirmReceived(id)
    suspend fun notifications(): NotificationsResponse = api.notifications()
    suspend fun wallet(): WalletResponse = api.wallet()
    suspend fun walletRequests(): WalletRequestsResponse = api.walletRequests()
    suspend fun createWalletRequest(body: WalletRequestCreate): WalletRequestResponse = api.walletRequestCreate(body)
    suspend fun submitWalletEvidence(id: Long, body: WalletEvidenceRequest): WalletRequestResponse = api.walletEvidence(id, body)
    suspend fun orderPaymentEvidence(id: Long, body: PaymentEvidenceRequest): BasicResponse = api.orderPaymentEvidence(id, body)
    /**
     * The notification id travels in an IdRequest body. toggleWishlist below wraps the product id
     * the same way.
     */
    suspend fun notificationRead(id: Long): BasicResponse = api.notificationRead(IdRequest(id))
    suspend fun wishlist(): WishlistResponse = api.wishlist()
    suspend fun toggleWishlist(productId: Long): WishlistToggleResponse = api.wishlistToggle(IdRequest(productId))
    suspend fun productReviews(productId: Long): ReviewsResponse = api.productReviews(productId)
    suspend fun saveProductReview(productId: Long, body: ReviewSaveRequest): BasicResponse = api.productReviewSave(productId, body)

    suspend fun sellerDashboard(): SellerDashboardResponse = api.sellerDashboard()
    suspend fun sellerProducts(): ProductsResponse = api.sellerProducts()
    suspend fun sellerProduct(id: Long): ProductResponse = api.sellerProduct(id)
    suspend fun saveSellerProduct(body: ProductSaveRequest): IdResponse = api.sellerProductSave(body)
    suspend fun deleteSellerProduct(id: Long): BasicResponse = api.sellerProductDelete(id)
    suspend fun sellerProductUnits(): ProductUnitsResponse = api.sellerProductUnits()
    suspend fun sellerProductMedia(id: Long): ProductMediaResponse = api.sellerProductMedia(id)
    /**
     * The image is sent as a data-URL string inside a JSON body, with makePrimary defaulting to
     * false and sortOrder to 0. Video goes through the next method as a multipart part instead.
     */
    suspend fun uploadSellerProductImage(id: Long, dataUrl: String, makePrimary: Boolean = false, sortOrder: Int = 0): ProductMediaMutationResponse = api.sellerProductMediaUpload(id, ProductMediaUploadRequest(dataUrl, makePrimary, sortOrder))
    suspend fun uploadSellerProductVideo(id: Long, video: MultipartBody.Part): ProductMediaMutationResponse = api.sellerProductVideoUpload(id, video)
    suspend fun deleteSellerProductMedia(id: Long): BasicResponse = api.sellerProductMediaDelete(id)
    suspend fun sellerOrders(): OrdersResponse = api.sellerOrders()
    /**
     * The order id goes inside OrderStatusRequest, whereas adminOrderStatus passes the id as a
     * separate argument next to its body.
     */
    suspend fun sellerOrderStatus(id: Long, status: String): BasicResponse = api.sellerOrderStatus(OrderStatusRequest(id, status))
    suspend fun sellerStore(): StoreResponse = api.sellerStore()
    suspend fun saveSellerStore(body: StoreSaveRequest): StoreResponse = api.sellerStoreSave(body)

    suspend fun adminDashboard(): AdminDashboardResponse = api.adminDashboard()
    suspend fun adminProducts(): ProductsResponse = api.adminProducts()
    /**
     * Each admin status call fills a different id field of StatusRequest (product_id, store_id or
     * user_id) and leaves the others unset.
     */
    suspend fun adminProductStatus(id: Long, status: String): BasicResponse = api.adminProductStatus(StatusRequest(product_id = id, status = status))
    suspend fun adminStores(): StoresResponse = api.adminStores()
    suspend fun adminStoreStatus(id: Long, status: String): BasicResponse = api.adminStoreStatus(StatusRequest(store_id = id, status = status))
    suspend fun adminUsers(): UserListResponse = api.adminUsers()
    suspend fun adminUserStatus(id: Long, status: String): BasicResponse = api.adminUserStatus(StatusRequest(user_id = id, status = status))
    suspend fun adminOrders(): OrdersResponse = api.adminOrders()
    /**
     * paymentStatus and note default to empty strings and are sent as given.
     */
    suspend fun adminOrderStatus(id: Long, status: String, paymentStatus: String = "", note: String = ""): BasicResponse = api.adminOrderStatus(id, AdminOrderUpdateRequest(status, paymentStatus, note))
    suspend fun adminCategories(): CategoriesResponse = api.adminCategories()
    suspend fun adminCategorySave(body: CategorySaveRequest): CategoryResponse = api.adminCategorySave(body)
    suspend fun adminCategoryDelete(id: Long): BasicResponse = api.adminCategoryDelete(id)
    suspend fun adminWalletRequests(): WalletRequestsResponse = api.adminWalletRequests()
    suspend fun adminWalletRequestUpdate(id: Long, status: String, note: String = ""): BasicResponse = api.adminWalletRequestUpdate(id, WalletAdminUpdateRequest(status, note))
    suspend fun adminWalletRequestEvidence(id: Long, message: String): BasicResponse = api.adminWalletRequestEvidence(id, EvidenceRequest(message))

    suspend fun adminAnalytics(): AnalyticsResponse = api.adminAnalytics()
    /**
     * Each flag is sent as an integer, so verified = true and featured = false becomes (1, 0). The
     * return type is inferred from the ApiService method, as with the other admin methods below
     * that declare none.
     */
    suspend fun adminStoreVerify(id: Long, verified: Boolean, featured: Boolean) =
        api.adminStoreVerify(id, AdminStoreVerifyRequest(if (verified) 1 else 0, if (featured) 1 else 0))

    /**
     * Like the news, market price and FAQ groups below, this group lists, saves, and then disables
     * or archives by id.
     */
    suspend fun adminDeliveryProviders() = api.adminDeliveryProviders()
    suspend fun adminDeliveryProviderSave(body: AdminDeliveryProviderSaveRequest) = api.adminDeliveryProviderSave(body)
    suspend fun adminDeliveryProviderDisable(id: Long) = api.adminDeliveryProviderDisable(id)

    suspend fun adminNews() = api.adminNews()
    suspend fun adminNewsSave(body: AdminNewsSaveRequest) = api.adminNewsSave(body)
    suspend fun adminNewsArchive(id: Long) = api.adminNewsArchive(id)

    suspend fun adminReviews(type: String, status: String? = null) = api.adminReviews(type, status)
    /**
     * The method takes type before status, but AdminReviewUpdateRequest receives them positionally
     * as status, type, reply; any change to either signature must keep this mapping. reply
     * defaults to an empty string.
     */
    suspend fun adminReviewUpdate(id: Long, type: String, status: String, reply: String = "") =
        api.adminReviewUpdate(id, AdminReviewUpdateRequest(status, type, reply))

    suspend fun adminMarketPrices() = api.adminMarketPrices()
    suspend fun adminMarketPriceSave(body: AdminMarketPriceSaveRequest) = api.adminMarketPriceSave(body)
    suspend fun adminMarketPriceDisable(id: Long) = api.adminMarketPriceDisable(id)

    suspend fun adminChatFaqs() = api.adminChatFaqs()
    suspend fun adminChatFaqSave(body: AdminChatFaqSaveRequest) = api.adminChatFaqSave(body)
    suspend fun adminChatFaqDisable(id: Long) = api.adminChatFaqDisable(id)

    suspend fun adminTelegram() = api.adminTelegram()
    /**
     * The action string is forwarded as given, wrapped in AdminTelegramActionRequest.
     */
    suspend fun adminTelegramAction(action: String) = api.adminTelegramAction(AdminTelegramActionRequest(action))
}
