/*
 * Declares the Retrofit contract for the mobile API, grouped into catalog, auth and devices,
 * addresses, cart and checkout, orders, notifications, wallet, chat, seller and admin. Each
 * suspend method maps to one GET or POST relative to the base URL set in ApiClient, and Gson
 * converts request bodies and typed replies. Every method except checkout returns its model
 * directly, so a non-2xx reply throws HttpException, whose message includes the reason phrase that
 * ApiClient may have replaced with server text.
 */
package com.ixvaza.app.data

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Instances come from ApiClient.create, which adds the headers and error-message handling; every
 * method suspends and must be called from a coroutine.
 */
interface ApiService {
    @GET("config") suspend fun config(): AppConfigResponse
    @GET("sync/bootstrap") suspend fun syncBootstrap(): SyncBootstrapResponse
    /**
     * since is a non-null Long, so it is always sent as ?since=<value>, unlike the parameterless
     * bootstrap call.
     */
    @GET("sync/changes") suspend fun syncChanges(@Query("since") since: Long): SyncChangesResponse
    @GET("home") suspend fun home(): HomeResponse
    @GET("categories") suspend fun categories(): CategoriesResponse
    // Resolved one level above the mobile API base path.
    @GET("../locations") suspend fun locations(@Query("parent") parent: String? = null, @Query("type") type: String?): LocationsResponse
    @GET("stores") suspend fun stores(@Query("q") q: String? = null): StoresResponse
    @GET("stores/{id}") suspend fun store(@Path("id") id: Long): StoreResponse
    /**
     * Every filter defaults to null and is then left out, so products() is unfiltered and
     * products(categoryId = 5) sends only category_id=5.
     */
    @GET("products") suspend fun products(@Query("q") q: String? = null, @Query("category_id") categoryId: Long? = null, @Query("seller_id") sellerId: Long? = null): ProductsResponse
    @GET("products/{id}") suspend fun product(@Path("id") id: Long): ProductResponse
    @GET("products/{id}/reviews") suspend fun productReviews(@Path("id") id: Long): ReviewsResponse
    /**
     * Reads and writes share the product-scoped path; only the HTTP method tells them apart.
     */
    @POST("products/{id}/reviews") suspend fun productReviewSave(@Path("id") id: Long, @Body body: ReviewSaveRequest): BasicResponse

    @GET("wishlist") suspend fun wishlist(): WishlistResponse
    @POST("wishlist/toggle") suspend fun wishlistToggle(@Body body: IdRequest): WishlistToggleResponse

    @POST("auth/register") suspend fun register(@Body body: RegisterRequest): AuthResponse
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): AuthResponse
    @GET("me") suspend fun me(): UserResponse
    @POST("profile") suspend fun profileSave(@Body body: ProfileSaveRequest): UserResponse
    @POST("auth/social/exchange") suspend fun socialExchange(@Body body: SocialAuthExchangeRequest): AuthResponse
    /**
     * logout and logoutAll carry no body or parameters, so the only credential sent is the Bearer
     * header ApiClient adds from TokenStore.
     */
    @POST("auth/logout") suspend fun logout(): BasicResponse
    @POST("auth/logout-all") suspend fun logoutAll(): BasicResponse
    @GET("auth/sessions") suspend fun sessions(): SessionsResponse
    @POST("auth/sessions/revoke") suspend fun sessionRevoke(@Body body: IdRequest): SessionRevokeResponse
    @POST("devices/register") suspend fun registerDevice(@Body body: DeviceRegisterRequest): BasicResponse
    @POST("devices/unregister") suspend fun unregisterDevice(@Body body: DeviceTokenRequest): BasicResponse
    /**
     * Pending ids travel comma-separated; a null cursor asks for the current state from the start.
     */
    @GET("realtime/poll") suspend fun realtimePoll(@Query("cursor") cursor: Long?, @Query("pending_order_ids") pendingOrderIds: String, @Query("pending_notification_ids") pendingNotificationIds: String, @Query("workspace") workspace: String): RealtimePollResponse

    @GET("addresses") suspend fun addresses(): AddressesResponse
    /**
     * addresses/default and addresses/delete below take the address id in an IdRequest body rather
     * than in the path.
     */
    @POST("addresses/save") suspend fun addressSave(@Body body: AddressSaveRequest): AddressResponse
    @POST("addresses/default") suspend fun addressDefault(@Body body: IdRequest): BasicResponse
    @POST("addresses/delete") suspend fun addressDelete(@Body body: IdRequest): BasicResponse

    @GET("cart") suspend fun cart(): CartResponse
    /**
     * Each cart call returns a CartResponse, the same type as cart(), so the caller can replace
     * its cart state from the reply.
     */
    @POST("cart/add") suspend fun cartAdd(@Body body: CartRequest): CartResponse
    @POST("cart/update") suspend fun cartUpdate(@Body body: CartRequest): CartResponse
    @POST("cart/remove") suspend fun cartRemove(@Body body: CartRequest): CartResponse
    @GET("checkout/config") suspend fun checkoutConfig(): CheckoutConfigResponse
    /**
     * Wrapped in Response, so a non-2xx reply does not throw: body() is null, errorBody() holds
     * the reply, and message() may carry the server text from ApiClient.
     */
    @POST("checkout") suspend fun checkout(@Body body: CheckoutRequest): Response<CheckoutResponse>

    /**
     * mode defaults to "buyer"; passing null omits the parameter entirely, as with
     * chatConversations and chatMessages.
     */
    @GET("orders") suspend fun orders(@Query("mode") mode: String? = "buyer"): OrdersResponse
    @GET("orders/{id}") suspend fun order(@Path("id") id: Long): OrderResponse
    @POST("orders/{id}/payment/evidence") suspend fun orderPaymentEvidence(@Path("id") id: Long, @Body body: PaymentEvidenceRequest): BasicResponse
    @POST("orders/{id}/confirm-received") suspend fun orderConfirmReceived(@Path("id") id: Long): BasicResponse

    @GET("notifications") suspend fun notifications(): NotificationsResponse
    @POST("notifications/read") suspend fun notificationRead(@Body body: IdRequest): BasicResponse
    @POST("notifications/read-all") suspend fun notificationReadAll(): BasicResponse

    @GET("wallet") suspend fun wallet(): WalletResponse
    @GET("wallet/requests") suspend fun walletRequests(): WalletRequestsResponse
    @POST("wallet/requests") suspend fun walletRequestCreate(@Body body: WalletRequestCreate): WalletRequestResponse
    @POST("wallet/requests/{id}/evidence") suspend fun walletEvidence(@Path("id") id: Long, @Body body: WalletEvidenceRequest): WalletRequestResponse

    @GET("chat/conversations") suspend fun chatConversations(@Query("mode") mode: String? = "buyer"): ChatConversationsResponse
    @POST("chat/conversations") suspend fun chatCreate(@Body body: ChatCreateRequest): ChatMutationResponse
    /**
     * after is a non-null Long with a default of 0, so it is always sent; mode follows the same
     * buyer default as the conversation list.
     */
    @GET("chat/conversations/{id}/messages") suspend fun chatMessages(@Path("id") id: Long, @Query("after") after: Long = 0, @Query("mode") mode: String? = "buyer"): ChatMessagesResponse
    @POST("chat/conversations/{id}/messages") suspend fun chatSend(@Path("id") id: Long, @Body body: ChatSendRequest): ChatMutationResponse
    /**
     * Marking read posts a ChatModeRequest body, while listing messages passes mode as a query
     * parameter.
     */
    @POST("chat/conversations/{id}/read") suspend fun chatRead(@Path("id") id: Long, @Body body: ChatModeRequest): ChatMutationResponse

    @GET("seller/dashboard") suspend fun sellerDashboard(): SellerDashboardResponse
    @GET("seller/store") suspend fun sellerStore(): StoreResponse
    @POST("seller/store/save") suspend fun sellerStoreSave(@Body body: StoreSaveRequest): StoreResponse
    @GET("seller/products") suspend fun sellerProducts(): ProductsResponse
    @GET("seller/product-units") suspend fun sellerProductUnits(): ProductUnitsResponse
    /**
     * Saving returns only an IdResponse; sellerProduct(id) loads the full product.
     */
    @POST("seller/products/save") suspend fun sellerProductSave(@Body body: ProductSaveRequest): IdResponse
    @GET("seller/products/{id}") suspend fun sellerProduct(@Path("id") id: Long): ProductResponse
    @GET("seller/products/{id}/media") suspend fun sellerProductMedia(@Path("id") id: Long): ProductMediaResponse
    @POST("seller/products/{id}/media") suspend fun sellerProductMediaUpload(@Path("id") id: Long, @Body body: ProductMediaUploadRequest): ProductMediaMutationResponse
    /**
     * This is the only multipart call: the caller builds the MultipartBody.Part with its own field
     * name and media type, whereas sellerProductMediaUpload sends a JSON body.
     */
    @Multipart
    @POST("seller/products/{id}/video")
    suspend fun sellerProductVideoUpload(@Path("id") id: Long, @Part video: MultipartBody.Part): ProductMediaMutationResponse
    /**
     * This call takes a media id, not a product id, unlike the product-scoped media routes above.
     */
    @POST("seller/product-media/{id}/delete") suspend fun sellerProductMediaDelete(@Path("id") id: Long): BasicResponse
    @POST("seller/products/{id}/delete") suspend fun sellerProductDelete(@Path("id") id: Long): BasicResponse
    @GET("seller/orders") suspend fun sellerOrders(): OrdersResponse
    @POST("seller/orders/status") suspend fun sellerOrderStatus(@Body body: OrderStatusRequest): BasicResponse
    @GET("seller/earnings") suspend fun sellerEarnings(): BasicResponse

    /**
     * Admin reads here take no parameters except adminReviews; each save posts a body and returns
     * that record's response type, while delete, archive and disable take the id in the path and
     * return BasicResponse.
     */
    @GET("admin/dashboard") suspend fun adminDashboard(): AdminDashboardResponse
    @GET("admin/users") suspend fun adminUsers(): UserListResponse
    @GET("admin/stores") suspend fun adminStores(): StoresResponse
    @GET("admin/products") suspend fun adminProducts(): ProductsResponse
    @GET("admin/orders") suspend fun adminOrders(): OrdersResponse
    @GET("admin/wallet-requests") suspend fun adminWalletRequests(): WalletRequestsResponse
    /**
     * type is non-null with a "product" default and is always sent; a null status is omitted.
     */
    @GET("admin/reviews") suspend fun adminReviews(@Query("type") type: String = "product", @Query("status") status: String? = null): AdminReviewsResponse
    @GET("admin/categories") suspend fun adminCategories(): CategoriesResponse
    @POST("admin/categories/save") suspend fun adminCategorySave(@Body body: CategorySaveRequest): CategoryResponse
    @POST("admin/categories/{id}/delete") suspend fun adminCategoryDelete(@Path("id") id: Long): BasicResponse
    @GET("admin/telegram") suspend fun adminTelegram(): AdminTelegramResponse
    @POST("admin/telegram/action") suspend fun adminTelegramAction(@Body body: AdminTelegramActionRequest): AdminTelegramResponse
    @GET("admin/news") suspend fun adminNews(): AdminNewsResponse
    @POST("admin/news/save") suspend fun adminNewsSave(@Body body: AdminNewsSaveRequest): AdminNewsArticleResponse
    @POST("admin/news/{id}/archive") suspend fun adminNewsArchive(@Path("id") id: Long): BasicResponse
    @GET("admin/chat-faqs") suspend fun adminChatFaqs(): AdminChatFaqsResponse
    @POST("admin/chat-faqs/save") suspend fun adminChatFaqSave(@Body body: AdminChatFaqSaveRequest): AdminChatFaqResponse
    @POST("admin/chat-faqs/{id}/disable") suspend fun adminChatFaqDisable(@Path("id") id: Long): BasicResponse
    @GET("admin/market-prices") suspend fun adminMarketPrices(): AdminMarketPricesResponse
    @POST("admin/market-prices/save") suspend fun adminMarketPriceSave(@Body body: AdminMarketPriceSaveRequest): AdminMarketPriceResponse
    @POST("admin/market-prices/{id}/disable") suspend fun adminMarketPriceDisable(@Path("id") id: Long): BasicResponse
    @GET("admin/delivery-providers") suspend fun adminDeliveryProviders(): AdminDeliveryProvidersResponse
    @POST("admin/delivery-providers/save") suspend fun adminDeliveryProviderSave(@Body body: AdminDeliveryProviderSaveRequest): AdminDeliveryProviderResponse
    @POST("admin/delivery-providers/{id}/disable") suspend fun adminDeliveryProviderDisable(@Path("id") id: Long): BasicResponse
    @GET("admin/analytics") suspend fun adminAnalytics(): AnalyticsResponse

    /**
     * Wallet requests, reviews, orders and store verification take the target id in the path,
     * while the user, store and product status calls share StatusRequest with the target in the
     * body.
     */
    @POST("admin/wallet-requests/{id}/request-evidence") suspend fun adminWalletRequestEvidence(@Path("id") id: Long, @Body body: EvidenceRequest): BasicResponse
    @POST("admin/wallet-requests/{id}") suspend fun adminWalletRequestUpdate(@Path("id") id: Long, @Body body: WalletAdminUpdateRequest): BasicResponse
    @POST("admin/reviews/{id}") suspend fun adminReviewUpdate(@Path("id") id: Long, @Body body: AdminReviewUpdateRequest): BasicResponse
    @POST("admin/orders/{id}/status") suspend fun adminOrderStatus(@Path("id") id: Long, @Body body: AdminOrderUpdateRequest): BasicResponse
    @POST("admin/users/status") suspend fun adminUserStatus(@Body body: StatusRequest): BasicResponse
    @POST("admin/stores/status") suspend fun adminStoreStatus(@Body body: StatusRequest): BasicResponse
    @POST("admin/stores/{id}/verify") suspend fun adminStoreVerify(@Path("id") id: Long, @Body body: AdminStoreVerifyRequest): BasicResponse
    @POST("admin/products/status") suspend fun adminProductStatus(@Body body: StatusRequest): BasicResponse
}
