// Stand-in for the marketplace backend, which can't be had here: a small in-memory server for the
// JSON API that data/ApiService.kt calls (/api/v1/mobile/… and /api/v1/locations). It is seeded
// from stubs/backend/seed.json, does the work from its own state and answers with the app's own
// request and response classes, so the JSON always matches what the app reads.
package com.ixvaza.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvaza.app.data.AddressResponse
import com.ixvaza.app.data.AdminReviewItem
import com.ixvaza.app.data.AdminReviewUpdateRequest
import com.ixvaza.app.data.AdminReviewsResponse
import com.ixvaza.app.data.AdminTelegramActionRequest
import com.ixvaza.app.data.AdminTelegramResponse
import com.ixvaza.app.data.AdminTelegramStatus
import com.ixvaza.app.data.AdminMarketPrice
import com.ixvaza.app.data.AdminMarketPriceResponse
import com.ixvaza.app.data.AdminMarketPriceSaveRequest
import com.ixvaza.app.data.AdminMarketPricesResponse
import com.ixvaza.app.data.AdminChatFaq
import com.ixvaza.app.data.AdminChatFaqResponse
import com.ixvaza.app.data.AdminChatFaqSaveRequest
import com.ixvaza.app.data.AdminChatFaqsResponse
import com.ixvaza.app.data.AdminNewsArticle
import com.ixvaza.app.data.AdminNewsArticleResponse
import com.ixvaza.app.data.AdminNewsResponse
import com.ixvaza.app.data.AdminNewsSaveRequest
import com.ixvaza.app.data.AdminDeliveryProvider
import com.ixvaza.app.data.AdminDeliveryProviderResponse
import com.ixvaza.app.data.AdminDeliveryProviderSaveRequest
import com.ixvaza.app.data.AdminDeliveryProvidersResponse
import com.ixvaza.app.data.AdminOrderUpdateRequest
import com.ixvaza.app.data.AdminStoreVerifyRequest
import com.ixvaza.app.data.CategorySaveRequest
import com.ixvaza.app.data.CategoryResponse
import com.ixvaza.app.data.WalletAdminUpdateRequest
import com.ixvaza.app.data.EvidenceRequest
import com.ixvaza.app.data.AnalyticsResponse
import com.ixvaza.app.model.AnalyticsData
import com.ixvaza.app.model.DailyAnalytics
import com.ixvaza.app.data.AddressSaveRequest
import com.ixvaza.app.data.AddressesResponse
import com.ixvaza.app.data.CheckoutConfigResponse
import com.ixvaza.app.data.CheckoutOrder
import com.ixvaza.app.data.CheckoutRequest
import com.ixvaza.app.data.CheckoutResponse
import com.ixvaza.app.data.OrderResponse
import com.ixvaza.app.data.OrdersResponse
import com.ixvaza.app.data.PaymentEvidenceRequest
import com.ixvaza.app.data.AdminDashboardResponse
import com.ixvaza.app.data.AppConfigResponse
import com.ixvaza.app.data.StatusRequest
import com.ixvaza.app.data.UserListResponse
import com.ixvaza.app.data.IdResponse
import com.ixvaza.app.data.ProductMediaMutationResponse
import com.ixvaza.app.data.ProductMediaResponse
import com.ixvaza.app.data.ProductMediaUploadRequest
import com.ixvaza.app.data.ProductSaveRequest
import com.ixvaza.app.data.ProductUnit
import com.ixvaza.app.data.ProductUnitsResponse
import com.ixvaza.app.data.StoreSaveRequest
import com.ixvaza.app.data.OrderStatusRequest
import com.ixvaza.app.data.SellerDashboardResponse
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatConversationsMeta
import com.ixvaza.app.data.ChatConversationsResponse
import com.ixvaza.app.data.ChatCreateRequest
import com.ixvaza.app.data.ChatMessage
import com.ixvaza.app.data.ChatMessagesResponse
import com.ixvaza.app.data.ChatModeRequest
import com.ixvaza.app.data.ChatMutationData
import com.ixvaza.app.data.ChatMutationResponse
import com.ixvaza.app.data.ChatSendRequest
import com.ixvaza.app.data.NotificationsMeta
import com.ixvaza.app.data.NotificationsResponse
import com.ixvaza.app.data.ProfileSaveRequest
import com.ixvaza.app.data.WalletEvidenceRequest
import com.ixvaza.app.data.WalletRequestCreate
import com.ixvaza.app.data.WalletRequestResponse
import com.ixvaza.app.data.WalletRequestsResponse
import com.ixvaza.app.data.WalletResponse
import com.ixvaza.app.data.AuthResponse
import com.ixvaza.app.data.BasicResponse
import com.ixvaza.app.data.DeviceRegisterRequest
import com.ixvaza.app.data.DeviceTokenRequest
import com.ixvaza.app.data.IdRequest
import com.ixvaza.app.data.SessionRevokeResponse
import com.ixvaza.app.data.SessionsResponse
import com.ixvaza.app.data.SocialAuthExchangeRequest
import com.ixvaza.app.data.CartRequest
import com.ixvaza.app.data.CartResponse
import com.ixvaza.app.data.CategoriesResponse
import com.ixvaza.app.data.ProductResponse
import com.ixvaza.app.data.ReviewSaveRequest
import com.ixvaza.app.data.ReviewsResponse
import com.ixvaza.app.data.StoreResponse
import com.ixvaza.app.data.StoresResponse
import com.ixvaza.app.data.WishlistResponse
import com.ixvaza.app.data.WishlistToggleResponse
import com.ixvaza.app.data.FeatureFlags
import com.ixvaza.app.data.HomeResponse
import com.ixvaza.app.data.ProductsResponse
import com.ixvaza.app.data.LocationsResponse
import com.ixvaza.app.data.LoginRequest
import com.ixvaza.app.data.RealtimePollResponse
import com.ixvaza.app.data.RegisterRequest
import com.ixvaza.app.data.UserResponse
import com.ixvaza.app.data.AdministrativeUnit
import com.ixvaza.app.model.AdminDashboard
import com.ixvaza.app.model.AppConfig
import com.ixvaza.app.model.AppNotification
import com.ixvaza.app.model.CartItem
import com.ixvaza.app.model.CartSummary
import com.ixvaza.app.model.CheckoutConfig
import com.ixvaza.app.model.KhqrRecipient
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.OrderItem
import com.ixvaza.app.model.PaymentInfo
import com.ixvaza.app.model.PaymentMethodOption
import com.ixvaza.app.model.ShippingAddress
import com.ixvaza.app.model.TimelineItem
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.HomeData
import com.ixvaza.app.model.MobileSession
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.ProductMedia
import com.ixvaza.app.model.SellerDashboard
import com.ixvaza.app.model.TopProduct
import com.ixvaza.app.model.ProductReview
import com.ixvaza.app.model.Store
import com.ixvaza.app.model.User
import com.ixvaza.app.model.Wallet
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.model.WalletRequestConfig
import com.ixvaza.app.model.WalletTransaction
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

/** What a handler sees of one request. */
class Call(val method: String, val path: String, val query: Map<String, String>, val body: String, val user: User?, val token: String?) {
    fun <T> json(type: Class<T>, gson: Gson): T = gson.fromJson(body.ifBlank { "{}" }, type)
    fun id(): Long = path.split('/').firstNotNullOfOrNull { it.toLongOrNull() } ?: 0L
}

/** A reply with its HTTP status; handlers return a plain object for 200. */
class Reply(val status: Int, val body: Any)

class StandInBackend(seedFile: File = File("stubs/backend/seed.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private var server: HttpServer? = null

    // State, seeded once and then changed only by requests.
    var config: AppConfig = gson.fromJson(seed.getAsJsonObject("config"), AppConfig::class.java)
    val users = mutableListOf<User>()
    val passwords = mutableMapOf<Long, String>()
    val tokens = mutableMapOf<String, Long>()
    /** Every session issued, by its token; revoking one removes its token from tokens. */
    val sessions = mutableMapOf<String, MobileSession>()
    /** Codes the sign-in page handed out: the user, the PKCE challenge and the account type asked for. */
    val socialCodes = mutableMapOf<String, Triple<Long, String, String>>()
    val devices = mutableMapOf<Long, MutableSet<String>>()
    val stores = mutableListOf<Store>()
    val storeOwners = mutableMapOf<Long, Long>()
    val categories = seed.getAsJsonArray("categories").map { gson.fromJson(it, Category::class.java) }.toMutableList()
    val products = seed.getAsJsonArray("products").map { gson.fromJson(it, Product::class.java) }.toMutableList()
    val reviews = seed.getAsJsonArray("reviews").map { gson.fromJson(it, ProductReview::class.java) }.toMutableList()
    val locations = seed.getAsJsonArray("locations").map { gson.fromJson(it, AdministrativeUnit::class.java) }
    /** Every change a user should hear about, in order; the realtime cursor is an index into it. */
    val events = mutableListOf<Event>()
    /** Each notification with the id of the user it was sent to. */
    val notifications = mutableListOf<Pair<Long, AppNotification>>()
    var features = FeatureFlags()
    /** Each user's wishlist (product ids) and cart (product id to quantity). */
    val wishlists = mutableMapOf<Long, MutableSet<Long>>()
    val carts = mutableMapOf<Long, LinkedHashMap<Long, Int>>()
    val addresses = seed.getAsJsonArray("addresses").map { gson.fromJson(it, ShippingAddress::class.java) }.toMutableList()
    /** Orders with their items, status timeline and payment. */
    val orders = mutableListOf<Order>()
    val orderItems = mutableMapOf<Long, List<OrderItem>>()
    val timelines = mutableMapOf<Long, MutableList<TimelineItem>>()
    val payments = mutableMapOf<Long, PaymentInfo>()
    val paymentMethods = listOf(
        PaymentMethodOption("cod", "Cash on delivery"),
        PaymentMethodOption("wallet", "Wallet"),
        PaymentMethodOption("khqr", "KHQR", requires_proof = true),
        PaymentMethodOption("bank_transfer", "Bank transfer", requires_proof = true),
    )
    /** Each product's images and video, by product id. */
    val productMedia = mutableMapOf<Long, MutableList<ProductMedia>>()
    val units = listOf(ProductUnit(1, "kg", "គីឡូក្រាម", "Kilogram", "kg", 1), ProductUnit(2, "g", "ក្រាម", "Gram", "g"), ProductUnit(3, "piece", "គ្រាប់", "Piece", "pc"), ProductUnit(4, "bundle", "ចង", "Bundle"))
    val walletRequests = mutableListOf<WalletRequest>()
    val deliveryProviders = mutableListOf<AdminDeliveryProvider>()
    val news = mutableListOf<AdminNewsArticle>()
    val chatFaqs = mutableListOf<AdminChatFaq>()
    val marketPrices = mutableListOf<AdminMarketPrice>()
    /** Each review's moderation status; a review not listed is approved, and a hidden one leaves its product's page. */
    val reviewStatus = mutableMapOf<Long, String>()
    /** The made-up bot's state: configured, polling, with updates waiting. */
    var telegram = AdminTelegramStatus(true, "market_example_bot", "Market Bot", pending_update_count = 3)
    val walletTransactions = mutableListOf<Pair<Long, WalletTransaction>>()
    val walletConfig = WalletRequestConfig("KHR", 1_000.0, 5_000_000.0, paymentMethods.filter { it.requires_proof })
    /** The query of every realtime poll, oldest first. */
    val polls = mutableListOf<Map<String, String>>()

    data class Event(val userId: Long, val kind: String, val entityId: Long)

    /**
     * A conversation between a buyer and a seller, or with the admins (sellerId 0) for support;
     * askedIn is the workspace the buyer side asked from (a seller asks from its store's).
     * Each message keeps the side that wrote it, and each side the last message it read.
     */
    data class Conversation(val id: Long, val title: String, val buyerId: Long, val sellerId: Long, val type: String, val entityId: Long,
                            val messages: MutableList<Pair<String, ChatMessage>> = mutableListOf(), val lastRead: MutableMap<String, Long> = mutableMapOf(),
                            val askedIn: String = "buyer")
    val conversations = mutableListOf<Conversation>()

    init {
        seed.getAsJsonArray("users").forEach {
            val user = gson.fromJson(it, User::class.java)
            users += user
            passwords[user.id] = (it as JsonObject)["password"].asString
        }
        seed.getAsJsonArray("stores").forEach {
            val store = gson.fromJson(it, Store::class.java)
            stores += store
            storeOwners[store.id] = (it as JsonObject)["seller_id"].asLong
        }
        seed.getAsJsonArray("notifications").forEach {
            notifications += (it as JsonObject)["user_id"].asLong to gson.fromJson(it, AppNotification::class.java)
        }
    }

    private val routes = mutableListOf<Triple<String, Regex, (Call) -> Any>>()

    /** Registers a handler; {x} in the pattern matches one path segment. */
    fun route(method: String, pattern: String, handler: (Call) -> Any) {
        routes += Triple(method, Regex("^" + pattern.replace(Regex("\\{[^/]+}"), "[^/]+") + "$"), handler)
    }

    fun error(status: Int, message: String) = Reply(status, mapOf("ok" to false, "error" to message))

    fun signedIn(call: Call): User = call.user ?: throw Failure(401, "Unauthenticated")

    class Failure(val status: Int, message: String) : RuntimeException(message)

    fun nextId(ids: Iterable<Long>): Long = (ids.maxOrNull() ?: 0L) + 1

    init {
        route("GET", "config") { AppConfigResponse(ok = true, data = config) }
        route("GET", "../locations") { call ->
            val parent = call.query["parent"]?.takeIf { it.isNotBlank() }
            val type = call.query["type"]?.takeIf { it.isNotBlank() }
            LocationsResponse(data = locations.filter { (parent == null || it.parent_code == parent) && (type == null || it.type == type) && (parent != null || type != null || it.parent_code == null) })
        }
        route("POST", "auth/login") { call ->
            val body = call.json(LoginRequest::class.java, gson)
            val identifier = body.identifier.orEmpty().trim()
            val user = users.firstOrNull { it.email.equals(identifier, true) || it.phone == identifier }
            when {
                user == null || passwords[user.id] != body.password -> error(401, "Invalid email/phone or password")
                user.status != "active" -> error(403, "Account is ${user.status}")
                else -> AuthResponse(ok = true, token = issueToken(user, body.device_name), token_type = "Bearer", expires_in = 2592000, user = user)
            }
        }
        route("POST", "auth/register") { call ->
            val body = call.json(RegisterRequest::class.java, gson)
            val email = body.email?.trim()?.ifBlank { null }
            val phone = body.phone?.trim()?.ifBlank { null }
            when {
                body.name.isNullOrBlank() || body.password.isNullOrBlank() || (email == null && phone == null) -> error(422, "Name, password and an email or phone are required")
                body.password.length < 6 -> error(422, "Password must be at least 6 characters")
                users.any { (email != null && it.email.equals(email, true)) || (phone != null && it.phone == phone) } -> error(422, "Email or phone is already registered")
                else -> {
                    val seller = body.account_type == "seller"
                    // Seller accounts wait for an admin's approval and get no session yet.
                    val user = User(id = nextId(users.map { it.id }), name = body.name.trim(), email = email, phone = phone, role = if (seller) "seller" else "buyer", status = if (seller) "pending" else "active", modes = if (seller) listOf("buyer", "seller") else listOf("buyer"))
                    users += user
                    passwords[user.id] = body.password
                    if (seller) {
                        // Its store waits for approval too; a store's id is its seller's user id.
                        stores += Store(id = user.id, name = user.name, phone = phone, email = email, status = "pending")
                        storeOwners[user.id] = user.id
                        notifyAdmins("អ្នកលក់ថ្មី ${user.name} រង់ចាំការអនុម័ត", "New seller ${user.name} is waiting for approval", "/admin/users")
                        AuthResponse(ok = true, pending = true, message = "Your store account is waiting for approval", user = user)
                    } else AuthResponse(ok = true, token = issueToken(user, body.device_name), token_type = "Bearer", user = user)
                }
            }
        }
        route("GET", "home") { HomeResponse(ok = true, data = HomeData(categories.sortedBy { it.sort_order }, published().take(10), activeStores())) }
        route("GET", "categories") { CategoriesResponse(ok = true, data = categories.sortedBy { it.sort_order }) }
        route("GET", "products") { call ->
            val q = call.query["q"]?.trim()?.takeIf { it.isNotEmpty() }
            ProductsResponse(ok = true, data = published().filter { product ->
                (q == null || product.name.contains(q, true) || product.name_en.orEmpty().contains(q, true)) &&
                    (call.query["category_id"]?.toLongOrNull()?.let { it == product.category_id } ?: true) &&
                    (call.query["seller_id"]?.toLongOrNull()?.let { it == product.seller_id } ?: true)
            })
        }
        route("GET", "products/{id}") { call ->
            val product = published().firstOrNull { it.id == call.id() } ?: throw Failure(404, "Product not found")
            // Related: the same seller's other products.
            ProductResponse(ok = true, data = product.copy(related_products = published().filter { it.seller_id == product.seller_id && it.id != product.id }))
        }
        route("GET", "products/{id}/reviews") { call ->
            ReviewsResponse(ok = true, data = reviews.filter { it.product_id == call.id() && reviewStatus[it.id] != "hidden" }, can_review = call.user != null)
        }
        route("POST", "products/{id}/reviews") { call ->
            val user = signedIn(call)
            val product = published().firstOrNull { it.id == call.id() } ?: throw Failure(404, "Product not found")
            val body = call.json(ReviewSaveRequest::class.java, gson)
            if (body.rating !in 1..5) error(422, "Choose a rating from 1 to 5")
            else {
                reviews += ProductReview(nextId(reviews.map { it.id }), product.id, user.id, user.name, body.rating, body.comment.trim(), created_at = now())
                val ratings = reviews.filter { it.product_id == product.id }.map { it.rating }
                products.replaceAll { if (it.id == product.id) it.copy(rating = ratings.average(), ratings_count = ratings.size) else it }
                BasicResponse(ok = true)
            }
        }
        route("GET", "stores") { call ->
            val q = call.query["q"]?.trim()?.takeIf { it.isNotEmpty() }
            StoresResponse(ok = true, data = activeStores().filter { store -> q == null || listOfNotNull(store.name, store.name_en, store.description, store.description_en).any { it.contains(q, true) } })
        }
        route("GET", "stores/{id}") { call ->
            val store = activeStores().firstOrNull { it.id == call.id() } ?: throw Failure(404, "Store not found")
            StoreResponse(ok = true, data = store, products = published().filter { it.seller_id == storeOwners[store.id] })
        }
        route("GET", "wishlist") { call ->
            val liked = wishlists[signedIn(call).id].orEmpty()
            WishlistResponse(ok = true, data = published().filter { it.id in liked })
        }
        route("POST", "wishlist/toggle") { call ->
            val list = wishlists.getOrPut(signedIn(call).id) { mutableSetOf() }
            val id = call.json(IdRequest::class.java, gson).id
            WishlistToggleResponse(ok = true, liked = if (id in list) !list.remove(id) else list.add(id))
        }
        route("GET", "cart") { call -> cartOf(signedIn(call).id) }
        route("POST", "cart/add") { call ->
            val user = signedIn(call)
            val body = call.json(CartRequest::class.java, gson)
            val product = published().firstOrNull { it.id == body.product_id } ?: throw Failure(404, "Product not found")
            val cart = carts.getOrPut(user.id) { LinkedHashMap() }
            val quantity = (cart[product.id] ?: 0) + body.quantity
            if (quantity > product.stock) error(422, "Only ${product.stock} ${product.unit} in stock")
            else { cart[product.id] = quantity; cartOf(user.id) }
        }
        route("POST", "cart/update") { call ->
            val user = signedIn(call)
            val body = call.json(CartRequest::class.java, gson)
            val cart = carts.getOrPut(user.id) { LinkedHashMap() }
            val product = published().firstOrNull { it.id == body.product_id && it.id in cart } ?: throw Failure(404, "Not in your cart")
            when {
                body.quantity <= 0 -> { cart.remove(product.id); cartOf(user.id) }
                body.quantity > product.stock -> error(422, "Only ${product.stock} ${product.unit} in stock")
                else -> { cart[product.id] = body.quantity; cartOf(user.id) }
            }
        }
        route("POST", "cart/remove") { call ->
            val user = signedIn(call)
            carts[user.id]?.remove(call.json(CartRequest::class.java, gson).product_id)
            cartOf(user.id)
        }
        route("GET", "checkout/config") { call ->
            val user = signedIn(call)
            CheckoutConfigResponse(ok = true, data = CheckoutConfig(addresses.filter { it.user_id == user.id }, paymentMethods, user.balance, config.commerce_currency, config.commerce_currency, config.usd_khr_rate))
        }
        route("POST", "checkout") { call -> checkout(signedIn(call), call.json(CheckoutRequest::class.java, gson)) }
        route("GET", "orders") { call ->
            val user = signedIn(call)
            OrdersResponse(ok = true, data = orders.filter { it.user_id == user.id }.reversed().map(::withReceive))
        }
        route("GET", "orders/{id}") { call ->
            val user = signedIn(call)
            val order = orders.firstOrNull { it.id == call.id() && (it.user_id == user.id || it.seller_id == user.id || "admin" in user.modes) } ?: throw Failure(404, "Order not found")
            OrderResponse(ok = true, data = if (order.user_id == user.id) withReceive(order) else order, items = orderItems[order.id].orEmpty(), timeline = timelines[order.id].orEmpty(), payment = payments[order.id])
        }
        route("POST", "orders/{id}/payment/evidence") { call ->
            val order = buyerOrder(call)
            val body = call.json(PaymentEvidenceRequest::class.java, gson)
            if (body.reference.isBlank() && body.proof_image_base64.isBlank()) error(422, "Add the transfer reference or a photo of the receipt")
            else {
                payments[order.id] = payments.getValue(order.id).copy(status = "pending_review", reference = body.reference, proof_image = upload(body.proof_image_base64))
                updateOrder(order.copy(payment_status = "pending_review"), "Payment evidence sent")
                notify(order.seller_id, "ការបង់ប្រាក់សម្រាប់ ${order.order_number}", "Payment evidence for ${order.order_number}", "/seller/orders")
                BasicResponse(ok = true)
            }
        }
        route("POST", "orders/{id}/confirm-received") { call ->
            val order = withReceive(buyerOrder(call))
            if (!order.can_receive) error(422, "This order can't be confirmed yet")
            else {
                updateOrder(order.copy(status = "completed", received_at = now(), can_receive = false), "Received by the buyer")
                notify(order.seller_id, "${order.order_number} បានទទួល", "${order.order_number} was received", "/seller/orders")
                BasicResponse(ok = true)
            }
        }
        route("GET", "addresses") { call -> val user = signedIn(call); AddressesResponse(ok = true, data = addresses.filter { it.user_id == user.id }) }
        route("POST", "addresses/save") { call ->
            val user = signedIn(call)
            val body = call.json(AddressSaveRequest::class.java, gson)
            val old = addresses.firstOrNull { it.id == body.id && it.user_id == user.id }
            when {
                body.id != 0L && old == null -> error(404, "Address not found")
                body.recipient_name.isBlank() || body.phone.isBlank() || body.address.isBlank() -> error(422, "Recipient, phone and address are required")
                else -> {
                    val saved = ShippingAddress(old?.id ?: nextId(addresses.map { it.id }), user.id, body.label, body.recipient_name, body.phone, body.address, body.province, body.district, body.commune, body.village,
                        body.province_code, body.district_code, body.commune_code, body.village_code, body.latitude, body.longitude, body.map_label, old?.is_default ?: 0)
                    addresses.upsert(old, saved)
                    if (body.is_default || addresses.none { it.user_id == user.id && it.is_default == 1 }) makeDefault(user.id, saved.id)
                    AddressResponse(ok = true, data = addresses.first { it.id == saved.id })
                }
            }
        }
        route("POST", "addresses/delete") { call ->
            val user = signedIn(call)
            val id = call.json(IdRequest::class.java, gson).id
            if (!addresses.removeAll { it.id == id && it.user_id == user.id }) error(404, "Address not found")
            else {
                addresses.firstOrNull { it.user_id == user.id }?.takeIf { addresses.none { a -> a.user_id == user.id && a.is_default == 1 } }?.let { makeDefault(user.id, it.id) }
                BasicResponse(ok = true)
            }
        }
        route("POST", "profile") { call ->
            val user = signedIn(call)
            val body = call.json(ProfileSaveRequest::class.java, gson)
            if (body.name.isBlank()) error(422, "Name is required")
            else {
                val saved = user.copy(name = body.name.trim(), email = body.email.ifBlank { user.email }, phone = body.phone.ifBlank { user.phone }, telegram_chat_id = body.telegram_chat_id,
                    contact_address = body.contact_address, contact_province = body.contact_province, latitude = body.latitude, longitude = body.longitude, location_visibility = body.location_visibility,
                    avatar = upload(body.avatar_base64) ?: user.avatar, profile_cover = upload(body.cover_base64) ?: user.profile_cover)
                users[users.indexOf(user)] = saved
                UserResponse(ok = true, data = saved)
            }
        }
        route("GET", "notifications") { call ->
            val user = signedIn(call)
            NotificationsResponse(ok = true, data = notifications.filter { it.first == user.id }.map { it.second }.reversed(), meta = NotificationsMeta(unreadNotifications(user.id)))
        }
        route("POST", "notifications/read") { call ->
            val user = signedIn(call)
            markRead(user.id, call.json(IdRequest::class.java, gson).id)
            BasicResponse(ok = true)
        }
        route("POST", "notifications/read-all") { call -> markRead(signedIn(call).id, null); BasicResponse(ok = true) }
        route("GET", "wallet") { call ->
            val user = signedIn(call)
            WalletResponse(ok = true, data = Wallet(user.id, user.id, user.balance, walletConfig.currency), transactions = walletTransactions.filter { it.first == user.id }.map { it.second }.reversed())
        }
        route("GET", "wallet/requests") { call ->
            val user = signedIn(call)
            WalletRequestsResponse(ok = true, data = walletRequests.filter { it.user_id == user.id }.reversed(), config = walletConfig)
        }
        route("POST", "wallet/requests") { call ->
            val user = signedIn(call)
            val body = call.json(WalletRequestCreate::class.java, gson)
            val topup = body.request_type == "topup"
            when {
                body.request_type != "topup" && body.request_type != "withdraw" -> error(422, "Unknown request type")
                body.amount < walletConfig.min_amount || body.amount > walletConfig.max_amount -> error(422, "Amount must be from ${walletConfig.min_amount.toLong()} to ${walletConfig.max_amount.toLong()}")
                walletConfig.payment_methods.none { it.code == body.payment_method } -> error(422, "Choose a payment method")
                !topup && body.amount > user.balance -> error(422, "Your wallet balance is too low")
                !topup && (body.account_name.isBlank() || body.account_number.isBlank()) -> error(422, "Account name and number are required")
                else -> {
                    val id = nextId(walletRequests.map { it.id })
                    val method = walletConfig.payment_methods.first { it.code == body.payment_method }
                    val recipient = if (topup) recipientFor(method, walletConfig.currency, body.amount, "Transfer the amount, then send the reference here") else null
                    val request = WalletRequest(id, "WR-%05d".format(id), body.request_type, body.amount, body.amount, walletConfig.currency, walletConfig.currency, body.payment_method,
                        body.account_name.ifBlank { null }, body.account_number.ifBlank { null }, upload(body.recipient_qr_base64), created_at = now(), recipient = recipient,
                        user_id = user.id, user_name = user.name, user_email = user.email, user_phone = user.phone)
                    walletRequests += request
                    notifyAdmins("សំណើកាបូបថ្មី ${request.request_number}", "New wallet request ${request.request_number}", "/admin/wallet-requests")
                    WalletRequestResponse(ok = true, data = request, recipient = recipient)
                }
            }
        }
        route("POST", "wallet/requests/{id}/evidence") { call ->
            val user = signedIn(call)
            val request = walletRequests.firstOrNull { it.id == call.id() && it.user_id == user.id } ?: throw Failure(404, "Request not found")
            val body = call.json(WalletEvidenceRequest::class.java, gson)
            if (request.status != "pending") error(422, "This request is already ${request.status}")
            else if (body.payment_reference.isBlank() && body.proof_image_base64.isBlank()) error(422, "Add the transfer reference or a photo of the receipt")
            else {
                val saved = request.copy(payment_reference = body.payment_reference.ifBlank { null }, proof_image = upload(body.proof_image_base64), evidence_submitted_at = now(), updated_at = now())
                walletRequests[walletRequests.indexOf(request)] = saved
                WalletRequestResponse(ok = true, data = saved)
            }
        }
        route("GET", "chat/conversations") { call ->
            val user = signedIn(call)
            val side = call.query["mode"] ?: "buyer"
            val mine = conversationsOf(user, side).map { ChatConversation(it.id, it.title, unreadIn(it, sideOf(it, user, side)), it.messages.lastOrNull()?.second?.body, it.messages.lastOrNull()?.second?.created_at) }
            ChatConversationsResponse(ok = true, data = mine, meta = ChatConversationsMeta(mine.sumOf { it.unread }))
        }
        route("POST", "chat/conversations") { call ->
            val user = signedIn(call)
            val body = call.json(ChatCreateRequest::class.java, gson)
            val order = orders.firstOrNull { it.id == body.order_id && (it.user_id == user.id || it.seller_id == user.id) }
            val (buyerId, sellerId, entityId) = when (body.type) {
                "product" -> Triple(user.id, published().firstOrNull { it.id == body.product_id }?.seller_id ?: throw Failure(404, "Product not found"), body.product_id)
                "store" -> Triple(user.id, storeOwners[body.store_id] ?: throw Failure(404, "Store not found"), body.store_id)
                "order" -> Triple(order?.user_id ?: throw Failure(404, "Order not found"), order.seller_id, order.id)
                else -> Triple(user.id, 0L, 0L)
            }
            if (body.body.isBlank() && body.image_base64.isBlank()) error(422, "Write a message")
            else {
                val askedIn = if (buyerId == user.id && body.mode == "seller") "seller" else "buyer"
                val conversation = conversations.firstOrNull { it.type == body.type && it.entityId == entityId && it.buyerId == buyerId && it.sellerId == sellerId && it.askedIn == askedIn }
                    ?: Conversation(nextId(conversations.map { it.id }), body.subject.ifBlank { body.type }, buyerId, sellerId, body.type, entityId, askedIn = askedIn).also { conversations += it }
                ChatMutationResponse(ok = true, data = ChatMutationData(post(conversation, sideOf(conversation, user, body.mode), user, body.body, body.image_base64), conversation.id))
            }
        }
        route("GET", "chat/conversations/{id}/messages") { call ->
            val user = signedIn(call)
            val mode = call.query["mode"] ?: "buyer"
            val conversation = joined(user, mode, call.id())
            val side = sideOf(conversation, user, mode)
            val after = call.query["after"]?.toLongOrNull() ?: 0L
            ChatMessagesResponse(ok = true, conversation = ChatConversation(conversation.id, conversation.title, unreadIn(conversation, side)),
                data = conversation.messages.filter { it.second.id > after }.map { (from, message) -> message.copy(mine = from == side) },
                unread_total = conversationsOf(user, mode).sumOf { unreadIn(it, sideOf(it, user, mode)) })
        }
        route("POST", "chat/conversations/{id}/messages") { call ->
            val user = signedIn(call)
            val body = call.json(ChatSendRequest::class.java, gson)
            val conversation = joined(user, body.mode, call.id())
            if (body.body.isBlank() && body.image_base64.isBlank()) error(422, "Write a message")
            else ChatMutationResponse(ok = true, data = ChatMutationData(post(conversation, sideOf(conversation, user, body.mode), user, body.body, body.image_base64), conversation.id))
        }
        route("POST", "chat/conversations/{id}/read") { call ->
            val user = signedIn(call)
            val mode = call.json(ChatModeRequest::class.java, gson).mode
            val conversation = joined(user, mode, call.id())
            val side = sideOf(conversation, user, mode)
            conversation.lastRead[side] = conversation.messages.lastOrNull()?.second?.id ?: 0L
            ChatMutationResponse(ok = true, data = ChatMutationData(conversation_id = conversation.id), last_read_message_id = conversation.lastRead.getValue(side))
        }
        route("GET", "seller/dashboard") { call ->
            val user = signedIn(call)
            val mine = orders.filter { it.seller_id == user.id }
            val counted = mine.filter { it.status != "cancelled" }
            SellerDashboardResponse(ok = true, data = SellerDashboard(counted.sumOf { it.total }, counted.sumOf { it.total_usd }, config.commerce_currency, mine.size,
                products.count { it.seller_id == user.id }, mine.count { it.status == "pending" }, mine.reversed().take(5)))
        }
        route("GET", "seller/store") { call ->
            val store = sellerStore(signedIn(call))
            StoreResponse(ok = true, data = store, products = products.filter { it.seller_id == storeOwners[store.id] })
        }
        route("POST", "seller/store/save") { call ->
            val store = sellerStore(signedIn(call))
            val b = call.json(StoreSaveRequest::class.java, gson)
            if (b.name.isBlank()) error(422, "The store needs a name")
            else {
                val saved = store.copy(name = b.name.trim(), name_en = b.name_en.ifBlank { null }, description = b.description, phone = b.phone, email = b.email, address = b.address,
                    province = b.province, district = b.district, commune = b.commune, village = b.village, province_code = b.province_code, district_code = b.district_code,
                    commune_code = b.commune_code, village_code = b.village_code, latitude = b.latitude, longitude = b.longitude, location_visibility = b.location_visibility,
                    website = b.website, telegram = b.telegram, facebook = b.facebook, opening_hours = b.opening_hours, delivery_enabled = if (b.delivery_enabled) 1 else 0,
                    local_delivery_enabled = if (b.local_delivery_enabled) 1 else 0, local_delivery_fee = b.local_delivery_fee, local_delivery_note = b.local_delivery_note,
                    logo = upload(b.logo_base64) ?: store.logo, cover_image = upload(b.cover_base64) ?: store.cover_image)
                stores[stores.indexOf(store)] = saved
                StoreResponse(ok = true, data = saved)
            }
        }
        route("GET", "seller/products") { call ->
            val user = signedIn(call)
            ProductsResponse(ok = true, data = products.filter { it.seller_id == user.id }.reversed())
        }
        route("GET", "admin/dashboard") { call ->
            admin(call)
            val counted = orders.filter { it.status != "cancelled" }
            AdminDashboardResponse(ok = true, data = AdminDashboard(users.size, stores.size, products.size, orders.size, orders.count { it.status == "pending" },
                counted.sumOf { it.total }, counted.sumOf { it.total_usd }, config.commerce_currency))
        }
        route("GET", "admin/users") { call -> admin(call); UserListResponse(ok = true, data = users) }
        route("POST", "admin/users/status") { call ->
            admin(call)
            val body = call.json(StatusRequest::class.java, gson)
            val user = users.firstOrNull { it.id == body.user_id } ?: throw Failure(404, "User not found")
            if (body.status !in setOf("active", "pending", "suspended")) error(422, "Unknown status")
            else {
                users[users.indexOf(user)] = user.copy(status = body.status)
                // A suspended account is signed out everywhere.
                if (body.status != "active") tokens.filterValues { it == user.id }.keys.toList().forEach { revoke(it) }
                BasicResponse(ok = true)
            }
        }
        route("GET", "admin/orders") { call -> admin(call); OrdersResponse(ok = true, data = orders.reversed()) }
        route("POST", "admin/orders/{id}/status") { call ->
            admin(call)
            val order = orders.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Order not found")
            val body = call.json(AdminOrderUpdateRequest::class.java, gson)
            val payment = body.payment_status.ifBlank { order.payment_status }
            if (body.status !in orderStatuses || payment !in setOf("unpaid", "pending_review", "paid", "refunded")) error(422, "Unknown status")
            else {
                updateOrder(order.copy(status = body.status, payment_status = payment), body.note.ifBlank { "Changed by an admin" })
                payments[order.id]?.let { payments[order.id] = it.copy(status = payment) }
                notify(order.user_id, "${order.order_number}៖ ${body.status}", "${order.order_number} is ${body.status}", "/account/orders/${order.id}")
                BasicResponse(ok = true)
            }
        }
        route("GET", "admin/products") { call -> admin(call); ProductsResponse(ok = true, data = products.reversed()) }
        route("POST", "admin/products/status") { call ->
            admin(call)
            val body = call.json(StatusRequest::class.java, gson)
            val product = products.firstOrNull { it.id == body.product_id } ?: throw Failure(404, "Product not found")
            // Only a published product is in the catalogue.
            if (body.status !in setOf("published", "pending", "hidden", "rejected")) error(422, "Unknown status")
            else { products[products.indexOf(product)] = product.copy(status = body.status); BasicResponse(ok = true) }
        }
        route("GET", "admin/stores") { call -> admin(call); StoresResponse(ok = true, data = stores.map { store -> store.copy(products_count = products.count { it.seller_id == storeOwners[store.id] }) }) }
        route("POST", "admin/stores/status") { call ->
            admin(call)
            val body = call.json(StatusRequest::class.java, gson)
            val store = stores.firstOrNull { it.id == body.store_id } ?: throw Failure(404, "Store not found")
            // Only an active store is listed to buyers.
            if (body.status !in setOf("active", "pending", "suspended")) error(422, "Unknown status")
            else { stores[stores.indexOf(store)] = store.copy(status = body.status); BasicResponse(ok = true) }
        }
        route("POST", "admin/stores/{id}/verify") { call ->
            admin(call)
            val store = stores.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Store not found")
            val body = call.json(AdminStoreVerifyRequest::class.java, gson)
            stores[stores.indexOf(store)] = store.copy(is_verified = body.is_verified, is_featured = body.is_featured)
            BasicResponse(ok = true)
        }
        route("GET", "admin/categories") { call -> admin(call); CategoriesResponse(ok = true, data = categories.sortedBy { it.sort_order }) }
        route("POST", "admin/categories/save") { call ->
            admin(call)
            val body = call.json(CategorySaveRequest::class.java, gson)
            val old = categories.firstOrNull { it.id == body.id }
            when {
                body.id != 0L && old == null -> error(404, "Category not found")
                body.name.isBlank() -> error(422, "The Khmer name is required")
                body.image_base64.isNotBlank() && !body.image_base64.startsWith("data:image/") -> error(422, "Send the image as a data URL")
                else -> {
                    val saved = (old ?: Category(nextId(categories.map { it.id }))).let {
                        it.copy(name = body.name, name_en = body.name_en.ifBlank { null }, sort_order = body.sort_order, is_active = if (body.is_active) 1 else 0, image_url = upload(body.image_base64) ?: it.image_url)
                    }
                    categories.upsert(old, saved)
                    CategoryResponse(ok = true, data = saved)
                }
            }
        }
        route("POST", "admin/categories/{id}/delete") { call ->
            admin(call)
            if (!categories.removeIf { it.id == call.id() }) error(404, "Category not found") else BasicResponse(ok = true)
        }
        route("GET", "admin/wallet-requests") { call -> admin(call); WalletRequestsResponse(ok = true, data = walletRequests.reversed(), config = walletConfig) }
        route("POST", "admin/wallet-requests/{id}") { call ->
            admin(call)
            val request = walletRequests.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Request not found")
            val body = call.json(WalletAdminUpdateRequest::class.java, gson)
            val owner = users.first { it.id == request.user_id }
            // An approved top-up credits the wallet and an approved withdrawal debits it.
            val change = if (request.request_type == "topup") request.amount else -request.amount
            when {
                request.status != "pending" -> error(422, "This request is already ${request.status}")
                body.status !in setOf("approved", "rejected") -> error(422, "Unknown status")
                body.status == "approved" && owner.balance + change < 0 -> error(422, "The wallet balance is too low")
                else -> {
                    if (body.status == "approved") {
                        users[users.indexOf(owner)] = owner.copy(balance = owner.balance + change)
                        walletTransactions += owner.id to WalletTransaction(nextId(walletTransactions.map { it.second.id }), request.request_type, change, request.currency, request.request_number, now())
                    }
                    walletRequests[walletRequests.indexOf(request)] = request.copy(status = body.status, admin_note = body.admin_note.ifBlank { null }, updated_at = now())
                    notify(owner.id, "សំណើ ${request.request_number}៖ ${body.status}", "Wallet request ${request.request_number} is ${body.status}", "/account/wallet")
                    BasicResponse(ok = true)
                }
            }
        }
        route("POST", "admin/wallet-requests/{id}/request-evidence") { call ->
            admin(call)
            val request = walletRequests.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Request not found")
            val body = call.json(EvidenceRequest::class.java, gson)
            if (request.status != "pending") error(422, "This request is already ${request.status}")
            else if (body.message.isBlank()) error(422, "Say what evidence is needed")
            else {
                walletRequests[walletRequests.indexOf(request)] = request.copy(evidence_requested_at = now(), evidence_request_note = body.message, updated_at = now())
                notify(request.user_id, "សំណើ ${request.request_number}៖ ត្រូវការភស្តុតាង", "Wallet request ${request.request_number} needs evidence: ${body.message}", "/account/wallet")
                BasicResponse(ok = true)
            }
        }
        route("GET", "admin/delivery-providers") { call -> admin(call); AdminDeliveryProvidersResponse(ok = true, data = deliveryProviders.sortedBy { it.sort_order }) }
        route("POST", "admin/delivery-providers/save") { call ->
            admin(call)
            val body = call.json(AdminDeliveryProviderSaveRequest::class.java, gson)
            val old = deliveryProviders.firstOrNull { it.id == body.id }
            when {
                body.id != 0L && old == null -> error(404, "Company not found")
                body.name.isBlank() -> error(422, "The name is required")
                deliveryProviders.any { it.id != body.id && body.code.isNotBlank() && it.code == body.code } -> error(422, "Another company has the code ${body.code}")
                else -> {
                    val saved = AdminDeliveryProvider(old?.id ?: nextId(deliveryProviders.map { it.id }), body.code, body.name, body.name_en.ifBlank { null }, body.icon, null, body.description.ifBlank { null },
                        body.description_en.ifBlank { null }, body.default_fee, body.tracking_url_template.ifBlank { null }, if (body.is_active) 1 else 0, body.sort_order)
                    deliveryProviders.upsert(old, saved)
                    AdminDeliveryProviderResponse(ok = true, data = saved)
                }
            }
        }
        route("POST", "admin/delivery-providers/{id}/disable") { call ->
            admin(call)
            val old = deliveryProviders.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Company not found")
            deliveryProviders[deliveryProviders.indexOf(old)] = old.copy(is_active = 0)
            BasicResponse(ok = true)
        }
        route("GET", "admin/news") { call -> admin(call); AdminNewsResponse(ok = true, data = news.reversed()) }
        route("POST", "admin/news/save") { call ->
            admin(call)
            val body = call.json(AdminNewsSaveRequest::class.java, gson)
            val old = news.firstOrNull { it.id == body.id }
            when {
                body.id != 0L && old == null -> error(404, "Article not found")
                body.title.isBlank() || body.content.isBlank() -> error(422, "The title and the content are required")
                else -> {
                    val id = old?.id ?: nextId(news.map { it.id })
                    val saved = AdminNewsArticle(id, body.title, body.title_en.ifBlank { null }, body.slug.ifBlank { "news-$id" }, body.excerpt.ifBlank { null }, body.excerpt_en.ifBlank { null },
                        body.content, body.content_en.ifBlank { null }, body.category, old?.image_url, body.source_name.ifBlank { null }, body.source_url.ifBlank { null }, body.status,
                        if (body.is_featured) 1 else 0, body.published_at.ifBlank { old?.published_at ?: if (body.status == "published") now() else null }, old?.views_count ?: 0, old?.created_at ?: now())
                    news.upsert(old, saved)
                    AdminNewsArticleResponse(ok = true, data = saved)
                }
            }
        }
        route("POST", "admin/news/{id}/archive") { call ->
            admin(call)
            val old = news.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Article not found")
            news[news.indexOf(old)] = old.copy(status = "archived")
            BasicResponse(ok = true)
        }
        route("GET", "admin/chat-faqs") { call -> admin(call); AdminChatFaqsResponse(ok = true, data = chatFaqs.sortedBy { it.priority }) }
        route("POST", "admin/chat-faqs/save") { call ->
            admin(call)
            val body = call.json(AdminChatFaqSaveRequest::class.java, gson)
            val old = chatFaqs.firstOrNull { it.id == body.id }
            when {
                body.id != 0L && old == null -> error(404, "Answer not found")
                body.intent.isBlank() || body.answer_km.isBlank() -> error(422, "The intent and the Khmer answer are required")
                else -> {
                    val saved = AdminChatFaq(old?.id ?: nextId(chatFaqs.map { it.id }), body.intent, body.keywords_km.ifBlank { null }, body.keywords_en.ifBlank { null }, body.answer_km,
                        body.answer_en.ifBlank { null }, if (body.use_store_context) 1 else 0, body.priority, if (body.is_active) 1 else 0)
                    chatFaqs.upsert(old, saved)
                    AdminChatFaqResponse(ok = true, data = saved)
                }
            }
        }
        route("POST", "admin/chat-faqs/{id}/disable") { call ->
            admin(call)
            val old = chatFaqs.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Answer not found")
            chatFaqs[chatFaqs.indexOf(old)] = old.copy(is_active = 0)
            BasicResponse(ok = true)
        }
        route("GET", "admin/market-prices") { call -> admin(call); AdminMarketPricesResponse(ok = true, data = marketPrices.reversed()) }
        route("POST", "admin/market-prices/save") { call ->
            admin(call)
            val body = call.json(AdminMarketPriceSaveRequest::class.java, gson)
            val old = marketPrices.firstOrNull { it.id == body.id }
            when {
                body.id != 0L && old == null -> error(404, "Price not found")
                body.name.isBlank() -> error(422, "The product name is required")
                body.price_min_khr <= 0 || body.price_min_khr > body.price_avg_khr || body.price_avg_khr > body.price_max_khr -> error(422, "Prices must run from low to average to high")
                else -> {
                    val saved = AdminMarketPrice(old?.id ?: nextId(marketPrices.map { it.id }), body.name, body.name_en.ifBlank { null }, body.unit, body.market_name.ifBlank { null }, body.province.ifBlank { null },
                        body.price_min_khr, body.price_avg_khr, body.price_max_khr, body.price_avg_khr / config.usd_khr_rate, "admin", body.source_name.ifBlank { null }, body.observed_at.ifBlank { now() },
                        if (body.is_active) 1 else 0)
                    marketPrices.upsert(old, saved)
                    AdminMarketPriceResponse(ok = true, data = saved)
                }
            }
        }
        route("POST", "admin/market-prices/{id}/disable") { call ->
            admin(call)
            val old = marketPrices.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Price not found")
            marketPrices[marketPrices.indexOf(old)] = old.copy(is_active = 0)
            BasicResponse(ok = true)
        }
        route("GET", "admin/telegram") { call -> admin(call); AdminTelegramResponse(ok = true, data = telegram) }
        route("POST", "admin/telegram/action") { call ->
            admin(call)
            // The bot service can't be had here: the actions only move the bot's recorded state.
            when (call.json(AdminTelegramActionRequest::class.java, gson).action) {
                "set_webhook" -> { telegram = telegram.copy(webhook_url = "http://127.0.0.1:$port/telegram/webhook", webhook_active = true, delivery_mode = "webhook", pending_update_count = 0); AdminTelegramResponse(ok = true, data = telegram) }
                "delete_webhook" -> { telegram = telegram.copy(webhook_url = "", webhook_active = false, delivery_mode = "polling"); AdminTelegramResponse(ok = true, data = telegram) }
                else -> error(422, "Unknown action")
            }
        }
        route("GET", "admin/reviews") { call ->
            admin(call)
            // Only product reviews are kept here; a store has none.
            val rows = if (call.query["type"] == "store") emptyList() else reviews.reversed().map { review ->
                val product = products.firstOrNull { it.id == review.product_id }
                AdminReviewItem(review.id, "product", product?.name.orEmpty(), product?.name, review.user_name, review.rating, review.comment, review.admin_reply, reviewStatus[review.id] ?: "approved", review.created_at)
            }
            AdminReviewsResponse(ok = true, data = rows.filter { call.query["status"] == null || it.status == call.query["status"] })
        }
        route("POST", "admin/reviews/{id}") { call ->
            admin(call)
            val review = reviews.firstOrNull { it.id == call.id() } ?: throw Failure(404, "Review not found")
            val body = call.json(AdminReviewUpdateRequest::class.java, gson)
            if (body.status !in setOf("pending", "approved", "hidden")) error(422, "Unknown status")
            else {
                reviewStatus[review.id] = body.status
                reviews[reviews.indexOf(review)] = review.copy(admin_reply = body.admin_reply.ifBlank { null })
                BasicResponse(ok = true)
            }
        }
        route("GET", "admin/analytics") { call ->
            admin(call)
            val counted = orders.filter { it.status != "cancelled" }
            val daily = counted.groupBy { it.created_at.orEmpty().take(10) }.map { (day, list) -> DailyAnalytics(day, list.size, list.sumOf { it.total }) }.sortedBy { it.day }
            val top = counted.flatMap { orderItems[it.id].orEmpty() }.groupBy { it.product_name }
                .map { (name, items) -> TopProduct(name, items.sumOf { it.quantity }, items.sumOf { it.line_total }) }.sortedByDescending { it.sold }.take(5)
            AnalyticsResponse(ok = true, data = AnalyticsData(daily, top, config.commerce_currency, config.usd_khr_rate))
        }
        route("GET", "seller/product-units") { call -> signedIn(call); ProductUnitsResponse(ok = true, data = units) }
        route("GET", "seller/products/{id}") { call -> ProductResponse(ok = true, data = ownProduct(call).copy(media = productMedia[call.id()].orEmpty())) }
        route("POST", "seller/products/save") { call ->
            val user = signedIn(call)
            val b = call.json(ProductSaveRequest::class.java, gson)
            val old = products.firstOrNull { it.id == b.id && it.seller_id == user.id }
            when {
                b.id != 0L && old == null -> error(404, "Product not found")
                b.name.isBlank() || b.price <= 0 || b.stock < 0 -> error(422, "Name, a price and the stock are required")
                categories.none { it.id == b.category_id } -> error(422, "Choose a category")
                units.none { it.code == b.unit } -> error(422, "Choose a unit")
                else -> {
                    val saved = (old ?: Product(id = nextId(products.map { it.id }), seller_id = user.id)).copy(name = b.name, name_en = b.name_en.ifBlank { null }, category_id = b.category_id,
                        description = b.description, price = b.price, price_usd = b.price / config.usd_khr_rate, stock = b.stock, unit = b.unit)
                    products.upsert(old, saved)
                    IdResponse(ok = true, id = saved.id)
                }
            }
        }
        route("GET", "seller/products/{id}/media") { call ->
            val product = ownProduct(call)
            ProductMediaResponse(ok = true, data = productMedia[product.id].orEmpty(), primary_image = product.image)
        }
        route("POST", "seller/products/{id}/media") { call ->
            val product = ownProduct(call)
            val b = call.json(ProductMediaUploadRequest::class.java, gson)
            if (!b.image_base64.startsWith("data:image/")) error(422, "Send the image as a data URL")
            else ProductMediaMutationResponse(ok = true, data = addMedia(product, "image", upload(b.image_base64)!!, b.make_primary))
        }
        route("POST", "seller/products/{id}/video") { call ->
            val product = ownProduct(call)
            if (!call.body.contains("name=\"video\"")) error(422, "Send the video as the video part")
            else ProductMediaMutationResponse(ok = true, data = addMedia(product, "video", "/media/products/${product.id}/video.mp4", false))
        }
        route("POST", "seller/product-media/{id}/delete") { call ->
            val user = signedIn(call)
            val owner = productMedia.entries.firstOrNull { (productId, media) -> media.any { it.id == call.id() } && products.any { it.id == productId && it.seller_id == user.id } }
            if (owner == null) error(404, "Media not found")
            else {
                val removed = owner.value.first { it.id == call.id() }
                owner.value.remove(removed)
                products.replaceAll { if (it.id == owner.key && it.image == removed.url) it.copy(image = owner.value.firstOrNull { m -> m.media_type == "image" }?.url) else it }
                BasicResponse(ok = true)
            }
        }
        route("POST", "seller/products/{id}/delete") { call ->
            val user = signedIn(call)
            if (!products.removeAll { it.id == call.id() && it.seller_id == user.id }) error(404, "Product not found")
            else { carts.values.forEach { it.remove(call.id()) }; wishlists.values.forEach { it.remove(call.id()) }; BasicResponse(ok = true) }
        }
        route("GET", "seller/orders") { call ->
            val user = signedIn(call)
            OrdersResponse(ok = true, data = orders.filter { it.seller_id == user.id }.reversed())
        }
        route("POST", "seller/orders/status") { call ->
            val user = signedIn(call)
            val body = call.json(OrderStatusRequest::class.java, gson)
            val order = orders.firstOrNull { it.id == body.order_id && it.seller_id == user.id } ?: throw Failure(404, "Order not found")
            if (body.status !in nextStatuses[order.status].orEmpty()) error(422, "An order that is ${order.status} can't become ${body.status}")
            else {
                updateOrder(order.copy(status = body.status), "Changed by the store")
                events += Event(order.user_id, "order", order.id)
                notify(order.user_id, "${order.order_number}៖ ${body.status}", "${order.order_number} is ${body.status}", "/account/orders/${order.id}")
                BasicResponse(ok = true)
            }
        }
        route("GET", "me") { call -> UserResponse(ok = true, data = signedIn(call)) }
        route("POST", "auth/logout") { call -> signedIn(call); revoke(call.token); BasicResponse(ok = true) }
        route("POST", "auth/logout-all") { call ->
            val user = signedIn(call)
            tokens.filterValues { it == user.id }.keys.toList().forEach { revoke(it) }
            BasicResponse(ok = true)
        }
        route("GET", "auth/sessions") { call ->
            val user = signedIn(call)
            SessionsResponse(ok = true, data = sessions.filter { (token, session) -> tokens[token] == user.id && session.revoked_at == null }
                .map { (token, session) -> session.copy(current = token == call.token) })
        }
        route("POST", "auth/sessions/revoke") { call ->
            val user = signedIn(call)
            val id = call.json(IdRequest::class.java, gson).id
            val token = sessions.entries.firstOrNull { it.value.id == id && tokens[it.key] == user.id }?.key
            if (token == null) error(404, "Session not found")
            else { revoke(token); SessionRevokeResponse(ok = true, current_revoked = token == call.token) }
        }
        route("POST", "auth/social/exchange") { call ->
            val body = call.json(SocialAuthExchangeRequest::class.java, gson)
            val (userId, challenge, _) = socialCodes.remove(body.code) ?: throw Failure(422, "Invalid or used sign-in code")
            val digest = java.security.MessageDigest.getInstance("SHA-256").digest(body.code_verifier.toByteArray(Charsets.US_ASCII))
            val user = users.first { it.id == userId }
            if (java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) error(422, "Code verifier does not match")
            else AuthResponse(ok = true, token = issueToken(user, body.device_name), token_type = "Bearer", provider = "google", user = user)
        }
        route("POST", "devices/register") { call ->
            val user = signedIn(call)
            val body = call.json(DeviceRegisterRequest::class.java, gson)
            if (body.token.isNullOrBlank()) error(422, "Token is required")
            else { devices.getOrPut(user.id) { mutableSetOf() } += body.token; BasicResponse(ok = true) }
        }
        route("POST", "devices/unregister") { call ->
            val user = signedIn(call)
            devices[user.id]?.remove(call.json(DeviceTokenRequest::class.java, gson).token)
            BasicResponse(ok = true)
        }
        route("GET", "realtime/poll") { call ->
            val user = signedIn(call)
            polls += call.query
            val since = call.query["cursor"]?.toIntOrNull()?.coerceIn(0, events.size) ?: 0
            val mine = events.subList(since, events.size).filter { it.userId == user.id }
            RealtimePollResponse(
                ok = true,
                cursor = events.size.toLong(),
                unread_notifications = unreadNotifications(user.id),
                new_order_ids = mine.filter { it.kind == "order" }.map { it.entityId },
                notification_ids = mine.filter { it.kind == "notification" }.map { it.entityId },
                features = features,
                wallet_balance = user.balance,
                cash_balance = user.cash_balance,
                prepaid_deposit_balance = user.prepaid_deposit_balance,
                credit_used = user.credit_used,
                credit_available = user.credit_available,
                credit_limit = user.credit_limit,
                credit_status = user.credit_status,
                vip_tier = user.vip_tier,
                zero_to_hero_points = user.zero_to_hero_points,
            )
        }
    }

    /** Products buyers see, with their category and store names filled in. */
    fun published(): List<Product> = products.filter { it.status == "published" }.map { product ->
        val category = categories.firstOrNull { it.id == product.category_id }
        val store = stores.firstOrNull { storeOwners[it.id] == product.seller_id }
        product.copy(category = category?.name, category_en = category?.name_en, store_name = store?.name, store_verified = store?.is_verified ?: 0)
    }

    /** The signed-in user, who must hold the admin mode. */
    fun admin(call: Call): User = signedIn(call).also { if ("admin" !in it.modes) throw Failure(403, "Admins only") }

    private fun ownProduct(call: Call): Product {
        val user = signedIn(call)
        return products.firstOrNull { it.id == call.id() && it.seller_id == user.id } ?: throw Failure(404, "Product not found")
    }

    /** Keeps an image (its address) or a video for a product; the first image, or one asked for, becomes its picture. */
    private fun addMedia(product: Product, type: String, url: String, primary: Boolean): ProductMedia {
        val list = productMedia.getOrPut(product.id) { mutableListOf() }
        val media = ProductMedia(nextId(productMedia.values.flatten().map { it.id }), type, url.takeIf { it.startsWith("/") }, url, list.size)
        list += media
        if (type == "image" && (primary || product.image.isNullOrBlank())) products[products.indexOf(product)] = product.copy(image = url)
        return media
    }

    private fun sellerStore(user: User): Store = stores.firstOrNull { storeOwners[it.id] == user.id } ?: throw Failure(404, "You have no store")

    /** Stores buyers see, with their published product counts. */
    fun activeStores(): List<Store> = stores.filter { it.status == "active" }.map { store -> store.copy(products_count = published().count { it.seller_id == storeOwners[store.id] }) }

    fun cartOf(userId: Long): CartResponse {
        val items = carts[userId].orEmpty().mapNotNull { (id, quantity) ->
            published().firstOrNull { it.id == id }?.let {
                CartItem(cart_id = id, id = id, seller_id = it.seller_id, name = it.name, name_en = it.name_en, price = it.price, price_usd = it.price_usd, stock = it.stock,
                    quantity = quantity, unit = it.unit, image = it.image, store_name = it.store_name, line_total = it.price * quantity, line_total_usd = it.price_usd * quantity)
            }
        }
        return CartResponse(ok = true, data = items, summary = CartSummary(items.sumOf { it.quantity }, items.sumOf { it.line_total }, items.sumOf { it.line_total_usd }))
    }

    /**
     * Turns the user's cart into one order per seller: checks the address, the payment method,
     * the stock and (for wallet payment) the balance, then takes the stock, empties the cart and
     * tells each seller. Refusals are structured CheckoutResponses with an error_code.
     */
    fun checkout(user: User, body: CheckoutRequest): Any {
        fun refuse(code: String, message: String) = Reply(422, CheckoutResponse(error = message, error_code = code))
        val cart = cartOf(user.id).data
        val saved = addresses.firstOrNull { it.id == body.address_id && it.user_id == user.id }
        val method = paymentMethods.firstOrNull { it.code == body.payment_method && it.enabled }
        val total = cart.sumOf { it.line_total }
        return when {
            cart.isEmpty() -> refuse("empty_cart", "Your cart is empty")
            saved == null && (body.address_id != 0L || body.address.isBlank()) -> refuse("address_required", "Choose a delivery address")
            method == null -> refuse("payment_method", "Choose a payment method")
            cart.any { it.quantity > it.stock } -> refuse("out_of_stock", "Some items are no longer in stock")
            method.code == "wallet" && user.balance < total -> refuse("insufficient_wallet", "Your wallet balance is too low")
            else -> {
                if (method.code == "wallet") users[users.indexOf(user)] = user.copy(balance = user.balance - total)
                val placed = cart.groupBy { it.seller_id }.map { (sellerId, items) ->
                    val id = nextId(orders.map { it.id })
                    val store = stores.firstOrNull { storeOwners[it.id] == sellerId }
                    val order = Order(id, "ORD-%05d".format(id), user.id, sellerId, "pending", method.code, if (method.code == "wallet") "paid" else "unpaid",
                        items.sumOf { it.line_total }, 0.0, items.sumOf { it.line_total }, config.commerce_currency, items.sumOf { it.line_total_usd }, 0.0, items.sumOf { it.line_total_usd },
                        saved?.recipient_name ?: body.recipient_name, saved?.phone ?: body.phone, saved?.address ?: body.address, saved?.province ?: body.province, now(),
                        store?.name, user.name, items_count = items.size)
                    orders += order
                    orderItems[id] = items.mapIndexed { index, item -> OrderItem(id * 100 + index, id, item.id, item.name, item.unit, item.price, item.price_usd, item.currency, item.quantity, item.line_total, item.line_total_usd, item.image) }
                    timelines[id] = mutableListOf(TimelineItem("pending", body.notes.ifBlank { null }, now()))
                    payments[id] = PaymentInfo(id, id, method.code, order.currency, order.total, order.payment_status)
                    items.forEach { item -> products.replaceAll { if (it.id == item.id) it.copy(stock = it.stock - item.quantity, sold_count = it.sold_count + item.quantity) else it } }
                    events += Event(sellerId, "order", id)
                    notify(sellerId, "ការបញ្ជាទិញថ្មី ${order.order_number}", "New order ${order.order_number}", "/seller/orders")
                    order
                }
                carts.remove(user.id)
                val recipient = if (method.requires_proof) recipientFor(method, config.commerce_currency, total, "Transfer the amount, then send the reference from the order page") else null
                CheckoutResponse(ok = true, orders = placed.map { CheckoutOrder(it.id, it.order_number, it.total) }, payment_recipient = recipient)
            }
        }
    }

    /** Every status an admin may give an order. */
    private val orderStatuses = setOf("pending", "confirmed", "processing", "shipped", "delivered", "completed", "cancelled")

    /** The statuses a store may move an order to; the buyer completes a shipped one. */
    val nextStatuses = mapOf("pending" to listOf("confirmed", "cancelled"), "confirmed" to listOf("processing", "cancelled"), "processing" to listOf("shipped"))

    /** The made-up account a KHQR or bank transfer goes to. */
    private fun recipientFor(method: PaymentMethodOption, currency: String, amount: Double, instructions: String) = KhqrRecipient(method.code, method.label,
        merchant_name = config.site_name_en.ifBlank { config.site_name }, account_id = "000 111 222", bank_name = "Market Bank", currency = currency,
        transfer_amount = amount, ready = true, instructions = instructions)

    /** An order the buyer can confirm once it is on its way. */
    fun withReceive(order: Order): Order = order.copy(can_receive = order.received_at == null && order.status in setOf("shipped", "delivered"))

    private fun buyerOrder(call: Call): Order {
        val user = signedIn(call)
        return orders.firstOrNull { it.id == call.id() && it.user_id == user.id } ?: throw Failure(404, "Order not found")
    }

    /** Adds a new row, or puts the saved one where the old one stood. */
    private fun <T> MutableList<T>.upsert(old: T?, saved: T) { if (old == null) add(saved) else set(indexOf(old), saved) }

    /** Saves a changed order and adds its status to the timeline with a note. */
    fun updateOrder(order: Order, note: String) {
        orders[orders.indexOfFirst { it.id == order.id }] = order
        timelines.getOrPut(order.id) { mutableListOf() } += TimelineItem(order.status, note, now())
    }

    private fun makeDefault(userId: Long, id: Long) = addresses.replaceAll { if (it.user_id == userId) it.copy(is_default = if (it.id == id) 1 else 0) else it }

    /** Marks one of the user's notifications read, or all of them for a null id. */
    private fun markRead(userId: Long, id: Long?) = notifications.replaceAll { (owner, note) ->
        owner to if (owner == userId && (id == null || note.id == id) && note.read_at == null) note.copy(read_at = now()) else note
    }

    /**
     * The conversations a user sees in a mode: as buyer, as seller with those it asked from its
     * store, or every support one as admin.
     */
    fun conversationsOf(user: User, mode: String): List<Conversation> = conversations.filter {
        when (mode) {
            "seller" -> it.sellerId == user.id && it.type != "support" || it.buyerId == user.id && it.askedIn == "seller"
            "admin" -> it.type == "support" && "admin" in user.modes
            else -> it.buyerId == user.id && it.askedIn == "buyer"
        }
    }

    /** A conversation the user takes part in, opened in whichever mode the app sends. */
    fun joined(user: User, mode: String, id: Long): Conversation =
        conversations.firstOrNull { it.id == id && (it.buyerId == user.id || it.sellerId == user.id || it in conversationsOf(user, mode)) } ?: throw Failure(404, "Conversation not found")

    /** The side the user writes on: the admins on support, the seller to its buyers, else the one who asked. */
    fun sideOf(conversation: Conversation, user: User, mode: String): String = when {
        mode == "admin" && conversation.type == "support" && "admin" in user.modes && conversation.buyerId != user.id -> "admin"
        conversation.sellerId == user.id && (mode == "seller" || conversation.buyerId != user.id) -> "seller"
        else -> "buyer"
    }

    /** Messages the other side wrote after the last one this side read. */
    fun unreadIn(conversation: Conversation, side: String): Int = conversation.messages.count { (from, message) -> from != side && message.id > (conversation.lastRead[side] ?: 0L) }

    /** Adds a message (text, or an uploaded image) from one side; the writer has read up to it. */
    fun post(conversation: Conversation, side: String, user: User, text: String, image: String): Long {
        val id = nextId(conversations.flatMap { c -> c.messages.map { it.second.id } })
        conversation.messages += side to ChatMessage(id, side, user.name, "user", body = text.trim(), message_type = if (image.isBlank()) "text" else "image",
            attachment_path = upload(image), attachment_mime = if (image.isBlank()) null else "image/jpeg", delivery_status = "sent", created_at = now(), time = now().substring(11, 16))
        conversation.lastRead[side] = id
        return id
    }

    fun unreadNotifications(userId: Long): Int = notifications.count { it.first == userId && it.second.read_at == null }

    /** Sends a user a notification and records it for their next realtime poll. */
    @Synchronized
    fun notify(userId: Long, title: String, titleEn: String, actionUrl: String? = null): AppNotification {
        val note = AppNotification(id = nextId(notifications.map { it.second.id }), type = "system", title = title, title_en = titleEn, message = title, message_en = titleEn, action_url = actionUrl, created_at = java.time.LocalDateTime.now().withNano(0).toString())
        notifications += userId to note
        events += Event(userId, "notification", note.id)
        return note
    }

    fun notifyAdmins(title: String, titleEn: String, actionUrl: String) = users.filter { "admin" in it.modes }.forEach { notify(it.id, title, titleEn, actionUrl) }

    fun issueToken(user: User, deviceName: String = "Android"): String = UUID.randomUUID().toString().also {
        tokens[it] = user.id
        sessions[it] = MobileSession(id = sessions.size + 1L, device_name = deviceName, created_at = now(), last_used_at = now())
    }

    private fun revoke(token: String?) {
        tokens.remove(token)
        sessions[token ?: return]?.let { sessions[token] = it.copy(revoked_at = now()) }
    }

    /** Each uploaded image's media type and bytes; the n-th is served at /storage/images/{n}.{ext}. */
    val uploads = mutableListOf<Pair<String, ByteArray>>()

    /** Keeps an uploaded image (a data URL) as a server would and gives its address here; null for a blank one. */
    fun upload(dataUrl: String): String? {
        if (dataUrl.isBlank()) return null
        val type = dataUrl.removePrefix("data:").substringBefore(';')
        uploads += type to Base64.getDecoder().decode(dataUrl.substringAfter(','))
        return "http://127.0.0.1:$port/storage/images/${uploads.size}.${type.substringAfter('/')}"
    }

    private fun serveUpload(exchange: HttpExchange) {
        val upload = synchronized(this) { uploads.getOrNull((exchange.requestURI.path.substringAfterLast('/').substringBefore('.').toIntOrNull() ?: 0) - 1) }
        if (upload == null) exchange.sendResponseHeaders(404, -1)
        else {
            exchange.responseHeaders.add("Content-Type", upload.first)
            exchange.sendResponseHeaders(200, upload.second.size.toLong())
            exchange.responseBody.write(upload.second)
        }
        exchange.close()
    }

    fun now(): String = java.time.LocalDateTime.now().withNano(0).toString()

    /**
     * The social sign-in service's page (GET: the form; POST: the check), which sends the browser
     * back to the app's callback with a one-time code, or with an error.
     */
    private fun signInPage(exchange: HttpExchange) {
        val provider = exchange.requestURI.path.substringAfterLast('/')
        val form = formValues(exchange.requestURI.rawQuery.orEmpty() + "&" + exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val enabled = if (provider == "facebook") config.facebook_login_enabled else config.google_login_enabled
        val user = synchronized(this) { users.firstOrNull { it.email.equals(form["email"], true) && passwords[it.id] == form["password"] } }
        val callback = when {
            !enabled -> "error=provider_unavailable"
            exchange.requestMethod != "POST" -> null
            user == null -> null
            user.status != "active" -> "error=account_pending"
            else -> "code=" + UUID.randomUUID().toString().also { synchronized(this) { socialCodes[it] = Triple(user.id, form["code_challenge"].orEmpty(), form["account_type"] ?: "buyer") } }
        }
        if (callback != null) {
            exchange.responseHeaders.add("Location", "ixvaza://auth/callback?$callback")
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
            return
        }
        val html = "<html><body><h1>Sign in with $provider</h1>" +
            (if (exchange.requestMethod == "POST") "<p>Wrong email or password</p>" else "") +
            "<form method=\"post\"><input name=\"email\"><input name=\"password\" type=\"password\">" +
            "<input type=\"hidden\" name=\"code_challenge\" value=\"${form["code_challenge"].orEmpty()}\">" +
            "<input type=\"hidden\" name=\"account_type\" value=\"${form["account_type"].orEmpty()}\">" +
            "<button>Sign in</button></form></body></html>"
        val bytes = html.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Starts on 127.0.0.1 at the given port, or a free one for 0. */
    fun start(port: Int = 0): StandInBackend {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/v1/") { exchange -> handle(exchange) }
        http.createContext("/mobile-auth/") { exchange -> signInPage(exchange) }
        http.createContext("/storage/images/") { exchange -> serveUpload(exchange) }
        http.start()
        server = http
        // The config points social login at this stand-in's own sign-in page.
        config = config.copy(google_login_url = "http://127.0.0.1:${this.port}/mobile-auth/google", facebook_login_url = "http://127.0.0.1:${this.port}/mobile-auth/facebook")
        return this
    }

    fun stop() { server?.stop(0) }

    val port: Int get() = server!!.address.port

    /** The base URL the app's ApiClient takes (the ixvaza.api.base_url property). */
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/mobile/"

    /** name=value pairs of a query string or a URL-encoded form. */
    private fun formValues(raw: String): Map<String, String> = raw.split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun handle(exchange: HttpExchange) {
        val reply = runCatching {
            val full = exchange.requestURI.rawPath.removePrefix("/api/v1/")
            val path = if (full.startsWith("mobile/")) full.removePrefix("mobile/") else "../$full"
            val query = formValues(exchange.requestURI.rawQuery.orEmpty())
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) {
                val user = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
                val call = Call(exchange.requestMethod, path, query, body, user, token)
                val handler = routes.firstOrNull { it.first == call.method && it.second.matches(path) }?.third
                handler?.invoke(call) ?: error(404, "No route for ${call.method} $path")
            }
        }.getOrElse { if (it is Failure) error(it.status, it.message.orEmpty()) else error(500, it.message ?: "Server error") }
        val status = if (reply is Reply) reply.status else 200
        val bytes = gson.toJson(if (reply is Reply) reply.body else reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Runs the stand-in on its own: port from the first argument, 8080 by default. */
fun main(args: Array<String>) {
    val backend = StandInBackend().start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in backend at ${backend.baseUrl}")
}
