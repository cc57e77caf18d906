/*
 * Compose screens for the buyer side of the shop: home, product lists and details, reviews,
 * stores, wishlist, cart, checkout, orders and saved addresses. Each screen keeps its own
 * remembered state and loads it in a LaunchedEffect; most of these effects are keyed on
 * vm.realtimeRevision, so the screen refetches whenever that value changes. Loads and actions are
 * wrapped in runCatching: a success writes the data, and often the reply's error field, into
 * state, while a thrown failure stores its message, which appears as a NoticeCard at the top of
 * the list. Actions launch on a remembered coroutine scope, and those that navigate afterwards run
 * on Dispatchers.Main. Some screens bump a local reload counter that is also an effect key, so a
 * successful write triggers a refetch.
 */
package com.ixvaza.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.R
import com.ixvaza.app.data.BasicResponse
import com.ixvaza.app.data.OrderResponse
import com.ixvaza.app.data.PaymentEvidenceRequest
import com.ixvaza.app.data.ReviewSaveRequest
import com.ixvaza.app.model.CartItem
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.CheckoutConfig
import com.ixvaza.app.model.HomeData
import com.ixvaza.app.model.KhqrRecipient
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.ProductReview
import com.ixvaza.app.model.ShippingAddress
import com.ixvaza.app.model.Store
import com.ixvaza.app.model.TimelineItem
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.CambodiaLocationPicker
import com.ixvaza.app.ui.components.CambodiaLocationSelection
import com.ixvaza.app.ui.components.CurrentLocationButton
import com.ixvaza.app.ui.components.ProductCard
import com.ixvaza.app.ui.components.StatusPill
import com.ixvaza.app.ui.components.formatMoney
import com.ixvaza.app.ui.components.formatPricePair
import com.ixvaza.app.ui.components.mediaUrl
import com.ixvaza.app.util.imageUriToDataUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Buyer home: category chips, featured products and stores from the home endpoint. */
@Composable
fun BuyerHomeScreen(vm: AppViewModel, onProductClick: (Long) -> Unit, onCategoryClick: (Long, String) -> Unit, onStoreClick: (Long) -> Unit, onStoresClick: () -> Unit, onNotificationsClick: () -> Unit) {
    // Holds a default HomeData until the home request answers, so the section headers can draw
    // before any data arrives.
    val home = remember { mutableStateOf(HomeData()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Each change of realtimeRevision cancels a running fetch and starts a new one. A failure only
    // sets the error, so the home data loaded last time stays on screen.
    LaunchedEffect(vm.realtimeRevision) {
        runCatching { vm.repository.home() }.onSuccess { home.value = it.data }.onFailure { error.value = it.message }
    }
    // This list is widened to List<Any?> because the key and content-type helpers take untyped
    // lists; the key lambda below casts each element back to Category.
    val categories: List<Any?> = home.value.categories
    // This list is widened for the same reason, and the key lambda casts each element back to
    // Product.
    val products: List<Any?> = home.value.products
    // Stores keep their real type because their key and item lambdas index the list directly.
    val stores = home.value.stores
    Scaffold(topBar = {
        AppTopBar(vm.tr("ទំព័រដើម", "Home"), appConfig = vm.appConfig, actions = {
            IconButton(onNotificationsClick) {
                // The badge only appears when the unread count is positive, so a count of zero
                // shows the bell with no badge.
                BadgedBox(badge = { if (vm.unreadNotifications > 0) Badge { Text(vm.unreadNotifications.toString()) } }) {
                    Icon(Icons.Outlined.Notifications, vm.tr("ការជូនដំណឹង", "Notifications"))
                }
            }
        })
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The error item is added first so that it always sits above the sections.
            error.value?.let { item { NoticeCard(it, error = true) } }
            item { SectionHeader(vm.tr("ប្រភេទ", "Categories")) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Builds the key lookup once for each composition of the row.
                    val key = BuyerHomeCategoryKey({ (it as Category).id }, categories)
                    // When the lookup yields null, the index itself becomes the key, so every chip
                    // still has a key. The content type wraps BuyerHomeCategoryNoContentType,
                    // which returns null for every value. The click lambda casts the id to Long
                    // and the name to String before forwarding them.
                    items(categories.size, { key(it) ?: it }, BuyerHomeCategoryContentType(BuyerHomeCategoryNoContentType, categories)) { index ->
                        BuyerHomeCategoryItem(categories, { id, name -> onCategoryClick(id as Long, name as String) }, vm)(this, index)
                    }
                }
            }
            item { SectionHeader(vm.tr("ទំនិញពេញនិយម", "Featured products")) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This is the same key pattern as the categories row, but the cast is to
                    // Product.
                    val key = BuyerHomeProductKey({ (it as Product).id }, products)
                    // If the key lookup returns null, the index is used as the key. The item
                    // renderer gets the scope and vm so it can act on the cart.
                    items(products.size, { key(it) ?: it }, BuyerHomeProductContentType(BuyerHomeProductNoContentType, products)) { index ->
                        BuyerHomeProductItem(products, { onProductClick(it.id) }, scope, vm)(this, index)
                    }
                }
            }
            // Stores are added as direct items of the outer column, not inside a nested row.
            item { SectionHeader(vm.tr("ហាង", "Stores")) }
            // Each store is keyed by its id. LazyColumn requires keys to be unique, so two stores
            // with the same id would throw. The lambda passed to the content-type helper returns
            // null for every store.
            items(stores.size, { stores[it].id }, BuyerHomeStoreContentType({ null }, stores)) { index ->
                BuyerHomeStoreItem(stores, { onStoreClick(it.id) })(this, index)
            }
            // This button fills the width and opens the full store list through onStoresClick.
            item { TextButton(onStoresClick, Modifier.fillMaxWidth()) { Text(vm.tr("មើលហាងទាំងអស់", "All stores")) } }
        }
    }
}

/** Products of one category (0: all), narrowed by a search. */
@Composable
fun ProductsScreen(vm: AppViewModel, categoryId: Long, categoryName: String?, onBack: () -> Unit, onProductClick: (Long) -> Unit) {
    // The search text is remembered across recompositions and also serves as an effect key below.
    val query = remember { mutableStateOf("") }
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Because query.value is a key, each keystroke cancels the previous search and starts a new
    // one.
    LaunchedEffect(vm.realtimeRevision, query.value) {
        // A blank query becomes null, so no text filter is sent. A categoryId of zero or less
        // becomes null, so 0 lists every category while 7 sends category 7.
        runCatching { vm.repository.products(q = query.value.ifBlank { null }, category = categoryId.takeIf { it > 0 }) }
            .onSuccess { products.value = it.data }.onFailure { error.value = it.message }
    }
    // A null or blank categoryName falls back to the translated word "Products".
    Scaffold(topBar = { AppTopBar(categoryName?.ifBlank { null } ?: vm.tr("ទំនិញ", "Products")) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(vm.tr("ស្វែងរកទំនិញ", "Search products")) }, singleLine = true)
            error.value?.let { NoticeCard(it, error = true, modifier = Modifier.padding(horizontal = 16.dp)) }
            // The empty card also shows before the first load finishes and after a failed load,
            // because the list starts empty.
            if (products.value.isEmpty()) EmptyStateCard(vm.tr("រកមិនឃើញទំនិញ", "No products found"), vm.tr("សាកពាក្យផ្សេង", "Try another search"), Modifier.padding(16.dp))
            // This list is widened to List<Any> for the lookup helpers, which cast each element
            // back to Product.
            val items: List<Any> = products.value
            LazyVerticalGrid(GridCells.Fixed(2), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The arguments are count, key lookup, span and content type. A null span gives
                // each product one cell of the two-column grid. The item renderer indexes
                // products.value, which is the same list as items.
                items(items.size, ProductsGridKeyLookup({ (it as Product).id }, items), null, ProductsGridContentTypeLookup(ProductsGridNoContentType, items)) { index ->
                    ProductsGridItemContent(products.value, onProductClick, scope, vm)(this, index)
                }
            }
        }
    }
}

/** One product: media, price pair, stock, cart and wishlist, related products, reviews and chat. */
@Composable
fun ProductDetailProScreen(vm: AppViewModel, id: Long, onBack: () -> Unit, onCart: () -> Unit, onReviews: () -> Unit, onStoreClick: (Long) -> Unit, onChat: (Long, String) -> Unit, onProductClick: (Long) -> Unit) {
    // The product stays null until the first load succeeds, and nothing below the error item is
    // listed until then.
    val product = remember { mutableStateOf<Product?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // While busy is true, both cart buttons are disabled so the item cannot be added twice.
    val busy = remember { mutableStateOf(false) }
    // liked starts false and changes only when it is passed to productDetailProWishlistToggle.
    val liked = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(id, vm.realtimeRevision) {
        // A success stores both the product and the reply's error, so a reply without an error
        // clears any earlier message.
        runCatching { vm.repository.product(id) }.onSuccess { product.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    // Khmer uses name. Other languages use name_en and fall back to name when name_en is null. The
    // value is empty until the product loads, and the title then shows "Product".
    val name = product.value?.let { if (vm.language == "km") it.name else it.name_en ?: it.name }.orEmpty()
    Scaffold(topBar = {
        AppTopBar(name.ifBlank { vm.tr("ទំនិញ", "Product") }, actions = {
            IconButton({ scope.launch { productDetailProWishlistToggle(vm, id, liked) } }) {
                Icon(if (liked.value) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder, if (liked.value) vm.tr("ដកចេញពីចំណូលចិត្ត", "Remove from wishlist") else vm.tr("ចំណូលចិត្ត", "Wishlist"))
            }
        })
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            // Leaving the LazyColumn content here means that, before the product loads, only the
            // error item (if any) is listed.
            val shown = product.value ?: return@LazyColumn
            item {
                // The image is taken from the first media entry and falls back to the image field.
                // The no_image drawable shows while the image loads and if loading fails.
                AsyncImage(model = mediaUrl(shown.media.firstOrNull()?.url ?: shown.image.orEmpty()), contentDescription = null, modifier = Modifier.fillMaxWidth().height(220.dp), placeholder = painterResource(R.drawable.no_image), error = painterResource(R.drawable.no_image), contentScale = ContentScale.Crop)
            }
            // The price is shown as a pair built from the local price and the USD price.
            item { Text(formatPricePair(vm.appConfig, shown.price, shown.price_usd), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary) }
            item { Text(vm.tr("ស្តុក៖ ", "Stock: ") + "${shown.stock} ${shown.unit}") }
            // The description follows the same language rule as the name: description_en for
            // non-Khmer, falling back to description when it is null.
            item { Text((if (vm.language == "km") shown.description else shown.description_en ?: shown.description).orEmpty()) }
            item {
                // On the main dispatcher, since going to the cart after the reply navigates.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // busy is set before the launch so a quick second tap is already blocked. Both
                    // buttons also stay disabled when stock is 0 or below. This button passes an
                    // empty callback, so the screen stays put after adding.
                    Button({ busy.value = true; scope.launch(Dispatchers.Main) { productDetailProAddToCart(vm, id, {}, busy) } }, enabled = !busy.value && shown.stock > 0) { Text(vm.tr("ដាក់ក្នុងកន្ត្រក", "Add to cart")) }
                    // This button passes onCart, so the helper can move to the cart after a
                    // successful add.
                    OutlinedButton({ busy.value = true; scope.launch(Dispatchers.Main) { productDetailProAddToCart(vm, id, onCart, busy) } }, enabled = !busy.value && shown.stock > 0) { Text(vm.tr("ទិញឥឡូវ", "Buy now")) }
                }
            }
            // The store link appears only when store_name is present, and it opens the store by
            // seller_id.
            shown.store_name?.let { store -> item { TextButton({ onStoreClick(shown.seller_id) }) { Text(store) } } }
            item {
                Row {
                    // The count shown in brackets is ratings_count from the product.
                    TextButton(onReviews) { Text(vm.tr("មតិ", "Reviews") + " (${shown.ratings_count})") }
                    // The chat is opened with the product id and the localized name computed
                    // above.
                    TextButton({ onChat(shown.id, name) }) { Text(vm.tr("ជជែកជាមួយអ្នកលក់", "Chat with seller")) }
                }
            }
            // The header is only added when there are related products, but the row below is
            // always added and lays out nothing when the list is empty.
            if (shown.related_products.isNotEmpty()) item { SectionHeader(vm.tr("ទំនិញពាក់ព័ន្ធ", "Related products")) }
            item {
                val related = shown.related_products
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Related products are keyed through the helper, which casts each element to
                    // Product for its id. No content type is given.
                    items(related.size, ProductDetailProItemsKey({ (it as Product).id }, related)) { index ->
                        val item = related[index]
                        // For each related product, the open and add-to-cart actions are built as
                        // separate objects tied to that product.
                        ProductCard(item, ProductDetailProRelatedOpen(onProductClick, item), ProductDetailProRelatedAddToCart(scope, vm, item), Modifier.width(180.dp))
                    }
                }
            }
        }
    }
}

/** A product's reviews, with a form to write one while the server allows it (can_review). */
@Composable
fun ProductReviewsScreen(vm: AppViewModel, productId: Long, onBack: () -> Unit) {
    // The list starts empty and is replaced on every successful load.
    val reviews = remember { mutableStateOf<List<ProductReview>>(emptyList()) }
    // canReview comes from the server's can_review flag and controls whether the form is shown.
    val canReview = remember { mutableStateOf(false) }
    // The rating defaults to 5 stars.
    val rating = remember { mutableIntStateOf(5) }
    val comment = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Incrementing this counter restarts the load effect, which is how a saved review shows up in
    // the list.
    val reloads = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // The effect reruns when the product changes, when the revision changes, or when the reload
    // counter changes.
    LaunchedEffect(productId, vm.realtimeRevision, reloads.intValue) {
        // A success replaces the reviews, the can_review flag and the error in one step.
        runCatching { vm.repository.productReviews(productId) }
            .onSuccess { reviews.value = it.data; canReview.value = it.can_review; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("មតិ", "Reviews")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            // The whole form is hidden unless the server allows a review.
            if (canReview.value) item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping star n sets the rating to n, and every star up to the rating is
                    // drawn filled. For example, a rating of 3 shows stars 1–3 filled and stars
                    // 4–5 outlined.
                    Row {
                        (1..5).forEach { star ->
                            IconButton({ rating.intValue = star }) { Icon(if (star <= rating.intValue) Icons.Filled.Star else Icons.Outlined.StarBorder, vm.tr("$star ផ្កាយ", "$star stars")) }
                        }
                    }
                    // The comment text is kept raw here and trimmed only when it is sent.
                    OutlinedTextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("មតិរបស់អ្នក", "Your review")) })
                    Button({
                        scope.launch {
                            // The reply's error is always stored. Only an ok reply clears the
                            // comment and bumps the reload counter to refetch the list.
                            runCatching { vm.repository.saveProductReview(productId, ReviewSaveRequest(rating.intValue, comment.value.trim())) }
                                .onSuccess { error.value = it.error; if (it.ok) { comment.value = ""; reloads.intValue++ } }.onFailure { error.value = it.message }
                        }
                    }, enabled = comment.value.isNotBlank()) { Text(vm.tr("ផ្ញើមតិ", "Send review")) }
                }
            }
            // The empty card shows whenever the list is empty, including before the first load
            // finishes.
            if (reviews.value.isEmpty()) item { EmptyStateCard(vm.tr("មិនទាន់មានមតិ", "No reviews yet"), vm.tr("សរសេរមតិដំបូង", "Write the first review")) }
            // The reviews themselves are added after the form and the empty-state check.
            productReviewItems(reviews.value, vm)
        }
    }
}

/** One review: who, the stars, the text and the shop's reply. */
@Composable
fun ProductReviewCardContent(review: ProductReview, vm: AppViewModel) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(review.user_name, style = MaterialTheme.typography.titleSmall)
        // The filled stars repeat the rating, and the outlined stars fill up to five; a rating of
        // 4 gives ★★★★☆. coerceAtLeast(0) stops the empty count from going negative, so a rating
        // of 7 gives seven filled stars and no outlined ones, instead of calling repeat with -2.
        Text("★".repeat(review.rating) + "☆".repeat((5 - review.rating).coerceAtLeast(0)), color = MaterialTheme.colorScheme.primary)
        Text(review.comment)
        // The reply line appears only when admin_reply is present.
        review.admin_reply?.let { Text(vm.tr("ចម្លើយ៖ ", "Reply: ") + it, style = MaterialTheme.typography.bodySmall) }
        // This takes the first ten characters, which for a timestamp in yyyy-MM-ddTHH:mm:ss form
        // is the date part.
        review.created_at?.let { Text(it.take(10), style = MaterialTheme.typography.labelSmall) }
    }
}

/** All stores, narrowed by a search. */
@Composable
fun StoresScreen(vm: AppViewModel, onBack: () -> Unit, onStoreClick: (Long) -> Unit) {
    // The search text also serves as an effect key, so every edit triggers a new search.
    val query = remember { mutableStateOf("") }
    val stores = remember { mutableStateOf<List<Store>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(vm.realtimeRevision, query.value) {
        // A blank query is sent as null. A success replaces the list and the error.
        runCatching { vm.repository.stores(query.value.ifBlank { null }) }.onSuccess { stores.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("ហាង", "Stores")) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(vm.tr("ស្វែងរកហាង", "Search stores")) }, singleLine = true)
            error.value?.let { NoticeCard(it, error = true, modifier = Modifier.padding(horizontal = 16.dp)) }
            // As on the products screen, the empty card also shows before the first reply arrives.
            if (stores.value.isEmpty()) EmptyStateCard(vm.tr("រកមិនឃើញហាង", "No stores found"), vm.tr("សាកពាក្យផ្សេង", "Try another search"), Modifier.padding(16.dp))
            val items = stores.value
            LazyColumn(Modifier.fillMaxSize()) {
                // Stores are keyed by id and drawn with the same item renderer as the home
                // screen's store section.
                items(items.size, { items[it].id }) { index -> BuyerHomeStoreItem(items, { onStoreClick(it.id) })(this, index) }
            }
        }
    }
}

/** One store: its details, a chat with it and its products. */
@Composable
fun StoreDetailScreen(vm: AppViewModel, id: Long, onBack: () -> Unit, onProductClick: (Long) -> Unit, onChat: (Long, String) -> Unit) {
    val store = remember { mutableStateOf<Store?>(null) }
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // One request for the store supplies both the store and its products.
    LaunchedEffect(id, vm.realtimeRevision) {
        runCatching { vm.repository.store(id) }.onSuccess { store.value = it.data; products.value = it.products; error.value = it.error }.onFailure { error.value = it.message }
    }
    // The name follows the same language rule as products: Khmer uses name, otherwise name_en,
    // falling back to name.
    val name = store.value?.let { if (vm.language == "km") it.name else it.name_en ?: it.name }.orEmpty()
    // The store's province, when present, is passed as the top bar's second argument.
    Scaffold(topBar = { AppTopBar(name.ifBlank { vm.tr("ហាង", "Store") }, store.value?.province) }) { pad ->
        val items = products.value
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // GridItemSpan(maxLineSpan) makes the error card span both columns.
            error.value?.let { item(span = { GridItemSpan(maxLineSpan) }) { NoticeCard(it, error = true) } }
            store.value?.let { shown ->
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text((if (vm.language == "km") shown.description else shown.description_en ?: shown.description).orEmpty())
                        shown.phone?.let { Text(vm.tr("ទូរស័ព្ទ៖ ", "Phone: ") + it) }
                        // The product count comes from the store's products_count, not from the
                        // size of the loaded list.
                        Text(vm.tr("ទំនិញ ${shown.products_count}", "${shown.products_count} products"), style = MaterialTheme.typography.labelMedium)
                        OutlinedButton({ onChat(shown.id, name) }) { Text(vm.tr("ជជែកជាមួយហាង", "Chat with store")) }
                    }
                }
            }
            // Products use the key lookup, which casts each element to Product for its id. A null
            // span keeps each product to one cell.
            items(items.size, StoreDetailGridKeyLookup({ (it as Product).id }, items), null, StoreDetailGridContentTypeLookup(StoreDetailGridNoContentType, items)) { index ->
                val product = items[index]
                // Add to cart calls vm.addToCart directly, and its result is not used on this
                // screen.
                ProductCard(product, StoreDetailOpenProductAction(onProductClick, product), { scope.launch { vm.addToCart(product.id) } })
            }
        }
    }
}

/** The buyer's wishlist: open a product, add it to the cart or remove it. */
@Composable
fun WishlistScreen(model: AppViewModel, onBack: () -> Unit, onProductClick: (Long) -> Unit) {
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The wishlist is keyed only on the revision, so removals made here stay local until the next
    // reload.
    LaunchedEffect(model.realtimeRevision) {
        runCatching { model.repository.wishlist() }.onSuccess { products.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(model.tr("ចំណូលចិត្ត", "Wishlist")) }) { pad ->
        val items = products.value
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            error.value?.let { item(span = { GridItemSpan(maxLineSpan) }) { NoticeCard(it, error = true) } }
            // The empty card spans both columns.
            if (items.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { EmptyStateCard(model.tr("មិនទាន់មានចំណូលចិត្ត", "Your wishlist is empty"), model.tr("ចុចបេះដូងលើទំនិញ", "Tap the heart on a product")) }
            // The helper's invoke is passed as the key function, and the content type wraps
            // WishlistItemsNoContentType.
            items(items.size, WishlistItemKey({ (it as Product).id }, items)::invoke, null, WishlistItemContentType(WishlistItemsNoContentType, items)) { index ->
                val product = items[index]
                Column {
                    // The open and add-to-cart actions are built for each product by small action
                    // objects.
                    ProductCard(product, WishlistProductOpener(onProductClick, product), WishlistAddToCartAction(scope, model, product))
                    TextButton({
                        scope.launch {
                            // Toggling a liked product unlikes it; the list drops it once the server agrees.
                            val liked = mutableStateOf(true)
                            productDetailProWishlistToggle(model, product.id, liked)
                            // The card is filtered out only when the toggle left liked false. If
                            // it is still true after the call, the card stays.
                            if (!liked.value) products.value = products.value.filter { it.id != product.id }
                        }
                    }) { Text(model.tr("ដកចេញ", "Remove")) }
                }
            }
        }
    }
}

/** The cart: quantities up and down, remove, the subtotal, and on to checkout. */
@Composable
fun CartScreen(vm: AppViewModel, onBack: () -> Unit, onCheckout: () -> Unit) {
    val items = remember { mutableStateOf<List<CartItem>>(emptyList()) }
    // The subtotal is a plain double state that is replaced each time a cart reply is applied.
    val subtotal = remember { mutableDoubleStateOf(0.0) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm.realtimeRevision) {
        // applyCart writes both the item list and the subtotal from the same reply, so they stay
        // consistent.
        runCatching { vm.loadCart() }.onSuccess { items.applyCart(subtotal, it); error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("កន្ត្រក", "Cart")) }, bottomBar = {
        if (items.value.isNotEmpty()) Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(vm.tr("សរុបរង", "Subtotal"))
                // The price pair is formatted here from the subtotal alone, with no separate USD
                // amount.
                Text(formatPricePair(vm.appConfig, subtotal.doubleValue), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            }
            Button(onCheckout) { Text(vm.tr("បន្តទៅបង់ប្រាក់", "Checkout")) }
        }
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            if (items.value.isEmpty()) item { EmptyStateCard(vm.tr("កន្ត្រកទទេ", "Your cart is empty"), vm.tr("បន្ថែមទំនិញពីទំព័រដើម", "Add products from the home page")) }
            // Cart lines are keyed by cart item id, so quantity changes keep each row's identity.
            items(items.value, { it.id }) { item ->
                Card(shape = RoundedCornerShape(16.dp)) {
                    Column(Modifier.padding(14.dp)) {
                        // The line name follows the same language rule as products, with name_en
                        // falling back to name.
                        Text(if (vm.language == "km") item.name else item.name_en ?: item.name, fontWeight = FontWeight.SemiBold)
                        item.store_name?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        Text(formatPricePair(vm.appConfig, item.line_total, item.line_total_usd))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The decrement helper receives the list and the subtotal so it can
                            // apply the cart it gets back.
                            IconButton({ scope.launch { decrementCartItem(vm, item, items, subtotal) } }) { Icon(Icons.Outlined.Remove, vm.tr("បន្ថយ", "Less")) }
                            Text("${item.quantity} ${item.unit}")
                            IconButton({
                                // The new quantity is sent as the current quantity plus one. The
                                // returned cart replaces the list and subtotal, and a thrown
                                // failure shows its message.
                                scope.launch { runCatching { vm.updateCartItem(item.id, item.quantity + 1) }.onSuccess { items.applyCart(subtotal, it) }.onFailure { error.value = it.message } }
                            }, enabled = item.quantity < item.stock) { Icon(Icons.Outlined.Add, vm.tr("បន្ថែម", "More")) }
                            Spacer(Modifier.weight(1f))
                            // The cart returned by the removal replaces the list and the subtotal.
                            TextButton({ scope.launch { runCatching { vm.removeFromCart(item.id) }.onSuccess { items.applyCart(subtotal, it) } } }) { RemoveButtonContent(vm).invoke(this) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Checkout: a saved address, a payment method, notes, then the order. A KHQR or bank payment
 * shows whom to pay before going on to the orders.
 */
@Composable
fun CheckoutProScreen(vm: AppViewModel, onBack: () -> Unit, onAddAddress: () -> Unit, onPlaced: () -> Unit) {
    val config = remember { mutableStateOf<CheckoutConfig?>(null) }
    // The payment method defaults to the code "cod" until a method card is tapped.
    val payment = remember { mutableStateOf("cod") }
    val notes = remember { mutableStateOf("") }
    // 0 means no address is chosen. This both picks a default below and disables the order button.
    val selectedAddressId = remember { mutableLongStateOf(0L) }
    // When this becomes non-null, the screen switches from the form to the payment details.
    val recipient = remember { mutableStateOf<KhqrRecipient?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm.realtimeRevision) {
        runCatching { vm.repository.checkoutConfig() }.onSuccess { response ->
            config.value = response.data
            error.value = response.error
            val addresses = response.data.addresses
            // The current choice is kept if it is still in the list. Otherwise the address with
            // is_default 1 is chosen, then the first one, then 0. For example, with ids 4 and 9, 9
            // as default and a selection of 0, this picks 9; if 4 was already selected it stays.
            if (addresses.none { it.id == selectedAddressId.longValue }) selectedAddressId.longValue = (addresses.firstOrNull { it.is_default == 1 } ?: addresses.firstOrNull())?.id ?: 0L
        }.onFailure { error.value = it.message }
    }
    // The place-order action is rebuilt on each composition from the current states and callbacks,
    // and it receives recipient, error and busy as well.
    val placeOrder = CheckoutPlaceOrder(vm, payment, notes, selectedAddressId, onPlaced, recipient, error, busy)
    Scaffold(topBar = { AppTopBar(vm.tr("បង់ប្រាក់", "Checkout")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            val payTo = recipient.value
            // After an order with a recipient, only the recipient details and a button to the
            // orders are listed.
            if (payTo != null) {
                item { PaymentRecipientDetails(vm, payTo) }
                item { Button(onPlaced) { Text(vm.tr("ទៅកាន់ការបញ្ជាទិញ", "Go to my orders")) } }
                // Returning here keeps the address and payment form out of the list.
                return@LazyColumn
            }
            item { SectionHeader(vm.tr("អាសយដ្ឋានដឹកជញ្ជូន", "Delivery address")) }
            val addresses = config.value?.addresses.orEmpty()
            // Addresses are keyed by id, and every address row has the same "address" content
            // type.
            items(addresses.size, { addresses[it].id }, CheckoutContentType({ "address" }, addresses)) { index -> CheckoutAddressItem(addresses, selectedAddressId, index) }
            item { TextButton(onAddAddress) { Text(vm.tr("បន្ថែមអាសយដ្ឋាន", "Add address")) } }
            item { SectionHeader(vm.tr("វិធីបង់ប្រាក់", "Payment method")) }
            // Disabled payment methods are dropped before listing, so they cannot be chosen.
            val methods = config.value?.payment_methods.orEmpty().filter { it.enabled }
            // Methods are keyed by their code, so the codes must be unique within the enabled
            // list.
            items(methods.size, CheckoutKey({ it.code }, methods), { CheckoutPaymentNoContentType(methods[it]) }) { index ->
                val option = methods[index]
                // Tapping anywhere on the card selects that method through SelectPaymentMethodRow.
                Card(Modifier.fillMaxWidth().clickable(onClick = SelectPaymentMethodRow(option, payment)), shape = RoundedCornerShape(16.dp)) {
                    with(PaymentOptionItem(option, payment, vm, config)) { Content() }
                }
            }
            item { OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("កំណត់ចំណាំ", "Notes")) }) }
            item {
                // On the main dispatcher, since a placed order navigates.
                Button({ busy.value = true; scope.launch(Dispatchers.Main) { placeOrder(this) } }, Modifier.fillMaxWidth(), enabled = !busy.value && selectedAddressId.longValue != 0L) {
                    Text(vm.tr("បញ្ជាទិញ", "Place order"))
                }
            }
        }
    }
}

/** Whom to pay for a KHQR or bank transfer, and how much. */
@Composable
fun PaymentRecipientDetails(vm: AppViewModel, payTo: KhqrRecipient) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionHeader(vm.tr("ផ្ទេរប្រាក់ទៅ", "Pay to"))
        Text("${payTo.label} · ${payTo.bank_name}")
        Text(payTo.merchant_name, fontWeight = FontWeight.SemiBold)
        Text(payTo.account_id)
        // The amount uses formatMoney with the recipient's own currency rather than the app's
        // price pair.
        Text(formatMoney(payTo.currency, payTo.transfer_amount), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
        Text(payTo.instructions)
    }
}

/** One saved address; selected shows the check, onEdit adds an edit button. */
@Composable
fun AddressCard(address: ShippingAddress, selected: Boolean = false, onSelect: () -> Unit, onEdit: (() -> Unit)? = null) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onSelect), shape = RoundedCornerShape(16.dp)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The radio shows selected when the caller says so, or when the card is editable and
            // is the default address. In an edit list, the default address therefore appears
            // checked.
            RadioButton(selected = selected || (onEdit != null && address.is_default == 1), onClick = onSelect)
            Column(Modifier.weight(1f)) {
                Text(address.label, fontWeight = FontWeight.SemiBold)
                Text("${address.recipient_name} · ${address.phone}")
                // Null and blank parts are skipped before joining, so a blank village does not
                // leave an empty slot between commas.
                Text(listOfNotNull(address.address, address.village, address.commune, address.district, address.province).filter { it.isNotBlank() }.joinToString(", "), style = MaterialTheme.typography.bodySmall)
            }
            // The edit button appears only when onEdit is given, and the address label serves as
            // its description.
            onEdit?.let { IconButton(it) { Icon(Icons.Outlined.Edit, address.label) } }
        }
    }
}

/** The orders of a mode, optionally of one status. */
@Composable
fun OrdersScreen(vm: AppViewModel, mode: String, status: String?, onOpen: (Long) -> Unit) {
    val orders = remember { mutableStateOf<List<Order>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // The effect is keyed on mode and not on status, so changing the status only re-filters the
    // loaded list.
    LaunchedEffect(mode, vm.realtimeRevision) {
        runCatching { vm.repository.orders(mode) }.onSuccess { orders.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    // The status filter runs on the client, and a null status keeps every order.
    val shown = orders.value.filter { status == null || it.status == status }
    Scaffold(topBar = { AppTopBar(vm.tr("ការបញ្ជាទិញ", "Orders")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            if (shown.isEmpty()) item { EmptyStateCard(vm.tr("មិនទាន់មានការបញ្ជាទិញ", "No orders yet"), vm.tr("ការបញ្ជាទិញរបស់អ្នកនឹងនៅទីនេះ", "Your orders will show here")) }
            items(shown, { it.id }) { order ->
                Card(Modifier.fillMaxWidth().clickable { onOpen(order.id) }, shape = RoundedCornerShape(16.dp)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(order.order_number, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            StatusPill(order.status)
                        }
                        Text(order.seller_name.orEmpty())
                        Text(formatPricePair(vm.appConfig, order.total, order.total_usd), color = MaterialTheme.colorScheme.primary)
                        // The first ten characters of created_at are shown, which is the date part
                        // of a yyyy-MM-ddTHH:mm:ss timestamp.
                        order.created_at?.let { Text(it.take(10), style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}

/** One order: items, status and its timeline, payment evidence, confirm received and a chat. */
@Composable
fun OrderDetailProScreen(vm: AppViewModel, id: Long, onBack: () -> Unit, onChat: (Long, String) -> Unit) {
    // This keeps the whole reply because the items and the timeline come beside the order data.
    val detail = remember { mutableStateOf<OrderResponse?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val reference = remember { mutableStateOf("") }
    // The proof holds the picked receipt converted to a data-URL string. It stays blank until a
    // photo is chosen.
    val proof = remember { mutableStateOf("") }
    val reloads = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The GetContent launcher returns the chosen content Uri, and imageUriToDataUrl turns it into
    // the proof string.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { proof.value = imageUriToDataUrl(context, it) }
    LaunchedEffect(id, vm.realtimeRevision, reloads.intValue) {
        runCatching { vm.repository.order(id) }.onSuccess { detail.value = it; error.value = it.error }.onFailure { error.value = it.message }
    }
    // This is shared by the confirm and evidence actions: it shows the reply's error, and an ok
    // reply bumps reloads so the order is fetched again.
    val report: (BasicResponse) -> Unit = { error.value = it.error; if (it.ok) reloads.intValue++ }
    val order = detail.value?.data
    Scaffold(topBar = { AppTopBar(order?.order_number ?: vm.tr("ការបញ្ជាទិញ", "Order"), order?.seller_name) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            // Until the order loads, only the error item (if any) is listed.
            if (order == null) return@LazyColumn
            // The second pill combines the payment method and payment status in the secondary
            // color.
            item { Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { StatusPill(order.status); StatusPill("${order.payment_method} · ${order.payment_status}", MaterialTheme.colorScheme.secondary) } }
            // Order lines come from the reply's items list and are keyed by line id.
            items(detail.value?.items.orEmpty(), { it.id }) { line ->
                ListItem(headlineContent = { Text(line.product_name) }, supportingContent = { Text("${line.quantity} ${line.unit}") }, trailingContent = { Text(formatPricePair(vm.appConfig, line.line_total, line.line_total_usd)) })
            }
            item { Text(vm.tr("សរុប៖ ", "Total: ") + formatPricePair(vm.appConfig, order.total, order.total_usd), style = MaterialTheme.typography.titleMedium) }
            // Null parts are dropped, and the rest are joined with " · ".
            item { Text(listOfNotNull(order.recipient_name, order.phone, order.address, order.province).joinToString(" · ")) }
            // The confirm button appears only when the server marks the order as can_receive.
            if (order.can_receive) item {
                Button({ scope.launch { runCatching { vm.repository.orderConfirmReceived(order.id) }.onSuccess(report).onFailure { error.value = it.message } } }) { Text(vm.tr("បានទទួលទំនិញ", "Confirm received")) }
            }
            // The evidence form shows only for khqr or bank_transfer orders that are still unpaid
            // and belong to the signed-in user.
            if (order.payment_method in setOf("khqr", "bank_transfer") && order.payment_status == "unpaid" && order.user_id == vm.user?.id) item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    SectionHeader(vm.tr("ភស្តុតាងបង់ប្រាក់", "Payment evidence"))
                    OutlinedTextField(reference.value, { reference.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("លេខយោងផ្ទេរប្រាក់", "Transfer reference")) })
                    OutlinedButton({ picker.launch("image/*") }) { Text(if (proof.value.isBlank()) vm.tr("ជ្រើសរូបបង្កាន់ដៃ", "Choose receipt photo") else vm.tr("បានជ្រើសរូប", "Photo chosen")) }
                    Button({
                        // The reference is trimmed, and the proof string is sent as is, blank if
                        // no photo was picked.
                        scope.launch { runCatching { vm.repository.orderPaymentEvidence(order.id, PaymentEvidenceRequest(reference.value.trim(), proof.value)) }.onSuccess(report).onFailure { error.value = it.message } }
                    }, enabled = reference.value.isNotBlank() || proof.value.isNotBlank()) { Text(vm.tr("ផ្ញើភស្តុតាង", "Send evidence")) }
                }
            }
            item { OutlinedButton({ onChat(order.id, order.order_number) }) { Text(vm.tr("ជជែកអំពីការបញ្ជាទិញ", "Chat about this order")) } }
            item { SectionHeader(vm.tr("ដំណើរការ", "Timeline")) }
            // The timeline is widened to List<Any?> for the key and content-type helpers.
            val timeline: List<Any?> = detail.value?.timeline.orEmpty()
            // Each entry's key is derived from its position, found with indexOf. The content type
            // wraps OrderDetailProNoContentType.
            items(timeline.size, OrderDetailProItemsKey({ timeline.indexOf(it) }, timeline), OrderDetailProItemsContentType(OrderDetailProNoContentType, timeline)) { index ->
                OrderDetailProItemContent(detail.value?.timeline.orEmpty())(this, index)
            }
        }
    }
}

/**
 * Timeline headline: the entry's status in semibold.
 */
@Composable fun orderDetailProHeadline(item: TimelineItem) = Text(item.status, fontWeight = FontWeight.SemiBold)
/**
 * Timeline supporting text: the note and the time on separate lines, with the T between date and
 * time replaced by a space. A null note or time is simply left out.
 */
@Composable fun orderDetailProSupporting(item: TimelineItem) = Text(listOfNotNull(item.note, item.created_at?.replace('T', ' ')).joinToString("\n"))
/**
 * The leading check icon has no content description and is tinted with the primary color.
 */
@Composable fun orderDetailProLeading() = Icon(Icons.Outlined.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)

/** Saved addresses; a tap edits one, where it can also be made the default or deleted. */
@Composable
fun AddressesScreen(vm: AppViewModel, onBack: () -> Unit, onAdd: () -> Unit, onEdit: (Long) -> Unit) {
    val addresses = remember { mutableStateOf<List<ShippingAddress>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(vm.realtimeRevision) {
        runCatching { vm.repository.addresses() }.onSuccess { addresses.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("អាសយដ្ឋាន", "Addresses"), actions = { TextButton(onAdd) { Text(vm.tr("បន្ថែម", "Add")) } }) }) { pad ->
        val items: List<Any?> = addresses.value
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            if (items.isEmpty()) item { EmptyStateCard(vm.tr("មិនទាន់មានអាសយដ្ឋាន", "No addresses yet"), vm.tr("បន្ថែមអាសយដ្ឋានដឹកជញ្ជូន", "Add a delivery address")) }
            // When the key lookup yields null, the index is used as the key.
            items(items.size, { (AddressItemsKeyOf({ (it as ShippingAddress).id }, items)(it)) ?: it }, AddressItemsContentTypeOf(AddressItemsNoContentType, items)) { index ->
                AddressItemContent(addresses.value, onEdit).invoke(this, index)
            }
        }
    }
}

/** Adds (addressId 0) or edits an address, with the location picker and the current GPS fix. */
@Composable
fun AddressEditScreen(model: AppViewModel, addressId: Long, onBack: () -> Unit, onDone: () -> Unit) {
    // For a new address, the label defaults to "Home", and the recipient and phone start from the
    // signed-in user, or empty when there is none.
    val label = remember { mutableStateOf("Home") }
    val recipient = remember { mutableStateOf(model.user?.name.orEmpty()) }
    val phone = remember { mutableStateOf(model.user?.phone.orEmpty()) }
    val address = remember { mutableStateOf("") }
    val location = remember { mutableStateOf(CambodiaLocationSelection()) }
    // Latitude and longitude of 0.0 are treated as "no position"; the coordinates line below stays
    // hidden while both are zero.
    val latitude = remember { mutableStateOf(0.0) }
    val longitude = remember { mutableStateOf(0.0) }
    val mapLabel = remember { mutableStateOf("") }
    val makeDefault = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The effect is keyed only on addressId, so a realtime revision does not reload and overwrite
    // fields being edited.
    LaunchedEffect(addressId) {
        if (addressId == 0L) return@LaunchedEffect
        // All addresses are fetched and the one with the matching id is picked. If none matches,
        // the fields keep their defaults.
        runCatching { model.repository.addresses() }.onSuccess { response ->
            response.data.firstOrNull { it.id == addressId }?.let {
                label.value = it.label; recipient.value = it.recipient_name; phone.value = it.phone; address.value = it.address
                // The codes and names of all four location levels are copied into one selection,
                // with nulls turned into empty strings.
                location.value = CambodiaLocationSelection(it.province_code.orEmpty(), it.district_code.orEmpty(), it.commune_code.orEmpty(), it.village_code.orEmpty(), it.province.orEmpty(), it.district.orEmpty(), it.commune.orEmpty(), it.village.orEmpty())
                // Null coordinates become 0.0, and is_default 1 ticks the make-default box.
                latitude.value = it.latitude ?: 0.0; longitude.value = it.longitude ?: 0.0; mapLabel.value = it.map_label.orEmpty(); makeDefault.value = it.is_default == 1
            }
        }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(model.tr(if (addressId == 0L) "បន្ថែមអាសយដ្ឋាន" else "កែអាសយដ្ឋាន", if (addressId == 0L) "Add address" else "Edit address")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            item { OutlinedTextField(label.value, { label.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("ឈ្មោះអាសយដ្ឋាន", "Label")) }) }
            item { OutlinedTextField(recipient.value, { recipient.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("អ្នកទទួល", "Recipient")) }) }
            item { OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("លេខទូរស័ព្ទ", "Phone")) }) }
            item { OutlinedTextField(address.value, { address.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("ផ្ទះ និងផ្លូវ", "House and street")) }) }
            item { CambodiaLocationPicker(model, location.value, { location.value = it }) }
            item {
                // A GPS fix sets both coordinates, and a GPS error message is shown as the
                // screen's error.
                CurrentLocationButton(Modifier.fillMaxWidth(), model.tr("ប្រើទីតាំង GPS បច្ចុប្បន្ន", "Use current GPS"), { lat, lng -> latitude.value = lat; longitude.value = lng }, { error.value = it })
                // Coordinates are shown to five decimals, so 11.556381 appears as 11.55638.
                if (latitude.value != 0.0 || longitude.value != 0.0) Text("%.5f, %.5f".format(latitude.value, longitude.value), style = MaterialTheme.typography.bodySmall)
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(makeDefault.value, { makeDefault.value = it })
                    Text(model.tr("កំណត់ជាលំនាំដើម", "Make default"))
                }
            }
            item {
                Button({
                    // busy is set before the launch so the save cannot be started twice.
                    busy.value = true
                    // On the main dispatcher, since a saved address goes back.
                    scope.launch(Dispatchers.Main) { saveAddressAndNotify(model, addressId, label, recipient, phone, address, location, latitude, longitude, mapLabel, makeDefault, onDone, error, busy) }
                }, Modifier.fillMaxWidth(), enabled = !busy.value && location.value.complete) { Text(model.tr("រក្សាទុក", "Save")) }
            }
            // The delete button exists only when editing an existing address.
            if (addressId != 0L) item {
                // The delete runs on the main dispatcher because the helper receives onDone, and a
                // thrown failure shows its message.
                TextButton({ scope.launch(Dispatchers.Main) { runCatching { deleteAddressAndNotify(model, addressId, onDone) }.onFailure { error.value = it.message } } }) { Text(model.tr("លុបអាសយដ្ឋាន", "Delete address")) }
            }
        }
    }
}
