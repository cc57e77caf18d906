/*
 * Holds the loaders and small state helpers that the screens share; most of them either start a
 * coroutine in the given scope or suspend in the caller's, and each writes what it gets into the
 * MutableState holders it is passed. Each plain loader calls one repository method, puts the
 * response's data into the rows on success, and puts a thrown exception's message into the error;
 * a success does not clear an earlier error. The chat and seller-order helpers also write loading
 * and busy markers around the call and push unread totals to the view model. mapped adapts one
 * state to another type, so that row composables can share a screen's state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminChatFaq
import com.ixvaza.app.data.AdminDeliveryProvider
import com.ixvaza.app.data.AdminMarketPrice
import com.ixvaza.app.data.AdminNewsArticle
import com.ixvaza.app.data.AdminReviewItem
import com.ixvaza.app.data.CartResponse
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatMessage
import com.ixvaza.app.model.AppNotification
import com.ixvaza.app.model.CartItem
import com.ixvaza.app.model.CheckoutConfig
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.MobileSession
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.PaymentMethodOption
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.ProductMedia
import com.ixvaza.app.model.WalletRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads and shared helpers that the screen parts call.

fun loadDeliveryProviders(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<AdminDeliveryProvider>>, error: MutableState<String?>) {
    // A success replaces rows; a failure keeps the old rows and stores the message, which may be
    // null.
    scope.launch { runCatching { vm.repository.adminDeliveryProviders() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

fun loadAdminMarketPrices(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<AdminMarketPrice>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminMarketPrices() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

/**
 * Each of these setters writes the given value, null included, straight into its state.
 */
fun setAdminMarketPricesError(state: MutableState<String?>, message: String?) { state.value = message }
fun setAdminMarketPricesEdit(state: MutableState<AdminMarketPrice?>, row: AdminMarketPrice?) { state.value = row }
fun setErrorMessage(state: MutableState<String?>, message: String?) { state.value = message }
fun setEditArticle(state: MutableState<AdminNewsArticle?>, row: AdminNewsArticle?) { state.value = row }

fun loadAdminNews(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<AdminNewsArticle>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminNews() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

fun loadAdminProducts(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<Product>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminProducts() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

fun loadAdminSmartAnswers(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<AdminChatFaq>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminChatFaqs() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

fun loadAdminWalletRequests(scope: CoroutineScope, vm: AppViewModel, rows: MutableState<List<WalletRequest>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminWalletRequests() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

/**
 * type.value is read inside the coroutine, so the filter sent is the one current when the request
 * starts, not when this is called.
 */
fun loadAdminReviews(scope: CoroutineScope, vm: AppViewModel, type: MutableState<String>, rows: MutableState<List<AdminReviewItem>>, error: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.adminReviews(type.value) }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
}

/**
 * loading goes true and then false inside the coroutine, and runCatching keeps a thrown error from
 * skipping the reset.
 */
fun loadSellerProducts(scope: CoroutineScope, loading: MutableState<Boolean>, error: MutableState<String?>, vm: AppViewModel, rows: MutableState<List<Product>>) {
    scope.launch {
        loading.value = true
        runCatching { vm.repository.sellerProducts() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message }
        loading.value = false
    }
}

/**
 * A failure leaves notes and the unread count unchanged and reports nothing.
 */
fun CoroutineScope.loadNotifications(vm: AppViewModel, notes: MutableState<List<AppNotification>>, unread: MutableIntState) {
    launch { runCatching { vm.repository.notifications() }.onSuccess { notes.value = it.data; unread.intValue = it.meta.unread } }
}

fun loadSessions(scope: CoroutineScope, vm: AppViewModel, sessions: MutableState<List<MobileSession>>, message: MutableState<String?>) {
    scope.launch { runCatching { vm.repository.sessions() }.onSuccess { sessions.value = it.data }.onFailure { message.value = it.message } }
}

/**
 * A cart that is not ok leaves both the items and the subtotal as they were.
 */
fun MutableState<List<CartItem>>.applyCart(subtotal: MutableDoubleState, cart: CartResponse) {
    if (cart.ok) { value = cart.data; subtotal.doubleValue = cart.summary.subtotal }
}

/**
 * Runs in the caller's coroutine; a null exception message is stored as "", since this error state
 * is a non-null String.
 */
suspend fun loadChatConversations(loading: MutableState<Boolean>, vm: AppViewModel, mode: String, rows: MutableState<List<ChatConversation>>, error: MutableState<String>) {
    loading.value = true
    runCatching { vm.repository.chatConversations(mode) }.onSuccess { rows.value = it.data; vm.updateUnreadChat(it.meta.unread_total) }.onFailure { error.value = it.message.orEmpty() }
    loading.value = false
}

suspend fun loadChatThread(loading: MutableState<Boolean>, vm: AppViewModel, id: Long, mode: String, conversation: MutableState<ChatConversation?>, messages: MutableState<List<ChatMessage>>, error: MutableState<String?>, quiet: Boolean = false) {
    if (!quiet) loading.value = true
    // A quiet load fetches only the messages after the last one shown and appends them.
    val after = if (quiet) messages.value.lastOrNull()?.id ?: 0L else 0L
    runCatching { vm.repository.chatMessages(id, after, mode) }.onSuccess {
        // A response without a conversation keeps the one already shown.
        conversation.value = it.conversation ?: conversation.value
        messages.value = if (after > 0) messages.value + it.data else it.data
        vm.updateUnreadChat(it.unread_total)
    }.onFailure { error.value = it.message }
    // Reset even on quiet loads, which never set it, so a quiet load that ends during a full load
    // also clears the flag.
    loading.value = false
}

/**
 * Khmer shows name; any other language shows name_en unless it is null or blank, when it falls
 * back to name.
 */
fun AppViewModel.categoryLabel(category: Category): String = if (language == "km") category.name else category.name_en?.takeIf { it.isNotBlank() } ?: category.name

/** The statuses a store may move an order to; a shipped order waits for the buyer. */
fun sellerNextStatuses(status: String): List<String> = when (status) {
    "pending" -> listOf("confirmed", "cancelled")
    "confirmed" -> listOf("processing", "cancelled")
    "processing" -> listOf("shipped")
    else -> emptyList()
}

/** Changes one order's status, one order at a time, then reloads the list. */
suspend fun updateSellerOrderStatus(order: Order, status: String, vm: AppViewModel, busyOrder: MutableLongState, loading: MutableState<Boolean>, error: MutableState<String>, rows: MutableState<List<Order>>) {
    // busyOrder holds the order's id while its call runs and 0 afterwards, so 0 means no order is
    // busy; the loading state is not touched.
    busyOrder.longValue = order.id
    runCatching { vm.repository.sellerOrderStatus(order.id, status) }
        .onSuccess { if (it.ok) rows.value = vm.repository.sellerOrders().data else error.value = it.error.orEmpty() }
        .onFailure { error.value = it.message.orEmpty() }
    busyOrder.longValue = 0L
}

class OrderStatusUpdate(private val vm: AppViewModel, private val order: Order, private val status: String, private val error: MutableState<String>, private val scope: CoroutineScope, private val rows: MutableState<List<Order>>) : suspend (CoroutineScope) -> Unit {
    /**
     * Sends only the status change: a thrown error's message goes into error, and neither an ok
     * nor a failed response changes rows.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching { vm.repository.sellerOrderStatus(order.id, status) }.onFailure { error.value = it.message.orEmpty() }
    }
}

/** Deletes a saved image or video of the product, one at a time. */
fun removeSavedProductMedia(scope: CoroutineScope, busy: MutableState<Boolean>, deletingMedia: MutableLongState, vm: AppViewModel, existingMedia: MutableState<List<ProductMedia>>, primaryImage: MutableState<String>, err: MutableState<String>, media: ProductMedia) {
    // The id is set before launching, so the media item shows as being deleted at once, and it is
    // reset to 0 once the call ends.
    deletingMedia.longValue = media.id
    scope.launch {
        runCatching { vm.repository.deleteSellerProductMedia(media.id) }.onSuccess {
            if (it.ok) {
                existingMedia.value = existingMedia.value.filter { m -> m.id != media.id }
                // If the deleted media item was the primary image, the first remaining image
                // becomes primary; with no image left, the primary becomes "".
                if (primaryImage.value == media.url) primaryImage.value = existingMedia.value.firstOrNull { m -> m.media_type == "image" }?.url.orEmpty()
            } else err.value = it.error.orEmpty()
        }.onFailure { err.value = it.message.orEmpty() }
        deletingMedia.longValue = 0L
    }
}

/** This state seen as another type: reads go through get, writes through set. */
fun <T, R> MutableState<T>.mapped(get: (T) -> R, set: (R) -> T): MutableState<R> = object : MutableState<R> {
    // Nothing is cached: each read passes the source's current value through get, and each write
    // stores set's result in the source.
    override var value: R
        get() = get(this@mapped.value)
        set(value) { this@mapped.value = set(value) }
    // Destructuring returns the mapped value and a setter that writes through the same path as
    // value.
    override fun component1(): R = value
    override fun component2(): (R) -> Unit = { value = it }
}

/** Checkout's payment option row; its radio selects this option. */
@Suppress("UNCHECKED_CAST")
@Composable fun PaymentOptionContent(option: PaymentMethodOption, payment: MutableState<PaymentMethodOption>, vm: AppViewModel, config: MutableState<*>) = Column {
    // Reads expose the selected option's code, and any write ignores the value given and stores
    // this row's option, so selecting the radio picks this row; config is cast unchecked to the
    // type PaymentOptionItem expects.
    with(PaymentOptionItem(option, payment.mapped({ it.code }, { option }), vm, config as MutableState<CheckoutConfig?>)) { Content() }
}

/** The store orders' card; it opens its own order, and a cleared error reads as blank. */
@Composable fun SellerOrdersCardContent(order: Order, vm: AppViewModel, onOpenOrder: (Order) -> Unit, scope: CoroutineScope, busyOrder: MutableLongState, loading: MutableState<Boolean>, error: MutableState<String?>, rows: MutableState<List<Order>>) = Column {
    // The adapted error reads a null as "", and a write stores the given string unchanged.
    SellerOrderCardContent(order, vm, { onOpenOrder(order) }, scope, busyOrder, loading, error.mapped({ it.orEmpty() }, { it }), rows)
}
