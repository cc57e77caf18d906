package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.R
import com.ixvaza.app.data.ReviewSaveRequest
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.HomeData
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.ProductReview
import com.ixvaza.app.model.Store
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.ProductCard
import com.ixvaza.app.ui.components.formatPricePair
import com.ixvaza.app.ui.components.mediaUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Buyer home: category chips, featured products and stores from the home endpoint. */
@Composable
fun BuyerHomeScreen(vm: AppViewModel, onProductClick: (Long) -> Unit, onCategoryClick: (Long, String) -> Unit, onStoreClick: (Long) -> Unit, onStoresClick: () -> Unit, onNotificationsClick: () -> Unit) {
    val home = remember { mutableStateOf(HomeData()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm.realtimeRevision) {
        runCatching { vm.repository.home() }.onSuccess { home.value = it.data }.onFailure { error.value = it.message }
    }
    val categories: List<Any?> = home.value.categories
    val products: List<Any?> = home.value.products
    val stores: List<Any?> = home.value.stores
    Scaffold(topBar = {
        AppTopBar(vm.tr("ទំព័រដើម", "Home"), appConfig = vm.appConfig, actions = {
            IconButton(onNotificationsClick) {
                BadgedBox(badge = { if (vm.unreadNotifications > 0) Badge { Text(vm.unreadNotifications.toString()) } }) {
                    Icon(Icons.Outlined.Notifications, vm.tr("ការជូនដំណឹង", "Notifications"))
                }
            }
        })
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            item { SectionHeader(vm.tr("ប្រភេទ", "Categories")) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val key = BuyerHomeCategoryKey({ (it as Category).id }, categories)
                    items(categories.size, { key(it) ?: it }, BuyerHomeCategoryContentType(BuyerHomeCategoryNoKey, categories)) { index ->
                        BuyerHomeCategoryItem(categories, { id, name -> onCategoryClick(id as Long, name as String) }, vm)(this, index)
                    }
                }
            }
            item { SectionHeader(vm.tr("ទំនិញពេញនិយម", "Featured products")) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    val key = BuyerHomeProductKey({ (it as Product).id }, products)
                    items(products.size, { key(it) ?: it }, BuyerHomeProductContentType(BuyerHomeProductNoKey, products)) { index ->
                        BuyerHomeProductItem(products, { onProductClick(it.id) }, scope, vm)(this, index)
                    }
                }
            }
            item { SectionHeader(vm.tr("ហាង", "Stores")) }
            items(stores.size, { (stores[it] as Store).id }, BuyerHomeStoreContentType({ null }, stores)) { index ->
                BuyerHomeStoreItem(stores, { onStoreClick(it.id) })(this, index)
            }
            item { TextButton(onStoresClick, Modifier.fillMaxWidth()) { Text(vm.tr("មើលហាងទាំងអស់", "All stores")) } }
        }
    }
}

/** Products of one category (0: all), narrowed by a search. */
@Composable
fun ProductsScreen(vm: AppViewModel, categoryId: Long, categoryName: String?, onBack: () -> Unit, onProductClick: (Long) -> Unit) {
    val query = remember { mutableStateOf("") }
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm.realtimeRevision, query.value) {
        runCatching { vm.repository.products(q = query.value.ifBlank { null }, category = categoryId.takeIf { it > 0 }) }
            .onSuccess { products.value = it.data }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(categoryName?.ifBlank { null } ?: vm.tr("ទំនិញ", "Products")) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(vm.tr("ស្វែងរកទំនិញ", "Search products")) }, singleLine = true)
            error.value?.let { NoticeCard(it, error = true, modifier = Modifier.padding(horizontal = 16.dp)) }
            if (products.value.isEmpty()) EmptyStateCard(vm.tr("រកមិនឃើញទំនិញ", "No products found"), vm.tr("សាកពាក្យផ្សេង", "Try another search"), Modifier.padding(16.dp))
            val items: List<Any> = products.value
            LazyVerticalGrid(GridCells.Fixed(2), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(items.size, ProductsGridKeyLookup({ (it as Product).id }, items), null, ProductsGridContentTypeLookup(ProductsGridNullKey, items)) { index ->
                    ProductsGridItemContent(products.value, onProductClick, scope, vm)(this, index)
                }
            }
        }
    }
}

/** One product: media, price pair, stock, cart and wishlist, related products, reviews and chat. */
@Composable
fun ProductDetailProScreen(vm: AppViewModel, id: Long, onBack: () -> Unit, onCart: () -> Unit, onReviews: () -> Unit, onStoreClick: (Long) -> Unit, onChat: (Long, String) -> Unit, onProductClick: (Long) -> Unit) {
    val product = remember { mutableStateOf<Product?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val liked = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(id, vm.realtimeRevision) {
        runCatching { vm.repository.product(id) }.onSuccess { product.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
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
            val shown = product.value ?: return@LazyColumn
            item {
                AsyncImage(model = mediaUrl(shown.media.firstOrNull()?.url ?: shown.image.orEmpty()), contentDescription = null, modifier = Modifier.fillMaxWidth().height(220.dp), placeholder = painterResource(R.drawable.no_image), error = painterResource(R.drawable.no_image), contentScale = ContentScale.Crop)
            }
            item { Text(formatPricePair(vm.appConfig, shown.price, shown.price_usd), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary) }
            item { Text(vm.tr("ស្តុក៖ ", "Stock: ") + "${shown.stock} ${shown.unit}") }
            item { Text((if (vm.language == "km") shown.description else shown.description_en ?: shown.description).orEmpty()) }
            item {
                // On the main dispatcher, since going to the cart after the reply navigates.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button({ busy.value = true; scope.launch(Dispatchers.Main) { productDetailProAddToCart(vm, id, {}, busy) } }, enabled = !busy.value && shown.stock > 0) { Text(vm.tr("ដាក់ក្នុងកន្ត្រក", "Add to cart")) }
                    OutlinedButton({ busy.value = true; scope.launch(Dispatchers.Main) { productDetailProAddToCart(vm, id, onCart, busy) } }, enabled = !busy.value && shown.stock > 0) { Text(vm.tr("ទិញឥឡូវ", "Buy now")) }
                }
            }
            shown.store_name?.let { store -> item { TextButton({ onStoreClick(shown.seller_id) }) { Text(store) } } }
            item {
                Row {
                    TextButton(onReviews) { Text(vm.tr("មតិ", "Reviews") + " (${shown.ratings_count})") }
                    TextButton({ onChat(shown.id, name) }) { Text(vm.tr("ជជែកជាមួយអ្នកលក់", "Chat with seller")) }
                }
            }
            if (shown.related_products.isNotEmpty()) item { SectionHeader(vm.tr("ទំនិញពាក់ព័ន្ធ", "Related products")) }
            item {
                val related: List<Any?> = shown.related_products
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(related.size, ProductDetailProItemsKey({ (it as Product).id }, related)) { index ->
                        val item = related[index] as Product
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
    val reviews = remember { mutableStateOf<List<ProductReview>>(emptyList()) }
    val canReview = remember { mutableStateOf(false) }
    val rating = remember { mutableIntStateOf(5) }
    val comment = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val saved = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(productId, vm.realtimeRevision, saved.intValue) {
        runCatching { vm.repository.productReviews(productId) }
            .onSuccess { reviews.value = it.data; canReview.value = it.can_review; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("មតិ", "Reviews")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            if (canReview.value) item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row {
                        (1..5).forEach { star ->
                            IconButton({ rating.intValue = star }) { Icon(if (star <= rating.intValue) Icons.Filled.Star else Icons.Outlined.StarBorder, vm.tr("$star ផ្កាយ", "$star stars")) }
                        }
                    }
                    OutlinedTextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("មតិរបស់អ្នក", "Your review")) })
                    Button({
                        scope.launch {
                            runCatching { vm.repository.saveProductReview(productId, ReviewSaveRequest(rating.intValue, comment.value.trim())) }
                                .onSuccess { error.value = it.error; if (it.ok) { comment.value = ""; saved.intValue++ } }.onFailure { error.value = it.message }
                        }
                    }, enabled = comment.value.isNotBlank()) { Text(vm.tr("ផ្ញើមតិ", "Send review")) }
                }
            }
            if (reviews.value.isEmpty()) item { EmptyStateCard(vm.tr("មិនទាន់មានមតិ", "No reviews yet"), vm.tr("សរសេរមតិដំបូង", "Write the first review")) }
            ProductReviewsItem(reviews.value, vm)
        }
    }
}

/** One review: who, the stars, the text and the shop's reply. */
@Composable
fun ProductReviewCardContent(review: ProductReview, vm: AppViewModel) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(review.user_name, style = MaterialTheme.typography.titleSmall)
        Text("★".repeat(review.rating) + "☆".repeat((5 - review.rating).coerceAtLeast(0)), color = MaterialTheme.colorScheme.primary)
        Text(review.comment)
        review.admin_reply?.let { Text(vm.tr("ចម្លើយ៖ ", "Reply: ") + it, style = MaterialTheme.typography.bodySmall) }
        review.created_at?.let { Text(it.take(10), style = MaterialTheme.typography.labelSmall) }
    }
}

/** All stores, narrowed by a search. */
@Composable
fun StoresScreen(vm: AppViewModel, onBack: () -> Unit, onStoreClick: (Long) -> Unit) {
    val query = remember { mutableStateOf("") }
    val stores = remember { mutableStateOf<List<Store>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(vm.realtimeRevision, query.value) {
        runCatching { vm.repository.stores(query.value.ifBlank { null }) }.onSuccess { stores.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("ហាង", "Stores")) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(vm.tr("ស្វែងរកហាង", "Search stores")) }, singleLine = true)
            error.value?.let { NoticeCard(it, error = true, modifier = Modifier.padding(horizontal = 16.dp)) }
            if (stores.value.isEmpty()) EmptyStateCard(vm.tr("រកមិនឃើញហាង", "No stores found"), vm.tr("សាកពាក្យផ្សេង", "Try another search"), Modifier.padding(16.dp))
            val items: List<Any?> = stores.value
            LazyColumn(Modifier.fillMaxSize()) {
                items(items.size, { (items[it] as Store).id }) { index -> BuyerHomeStoreItem(items, { onStoreClick(it.id) })(this, index) }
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
    LaunchedEffect(id, vm.realtimeRevision) {
        runCatching { vm.repository.store(id) }.onSuccess { store.value = it.data; products.value = it.products; error.value = it.error }.onFailure { error.value = it.message }
    }
    val name = store.value?.let { if (vm.language == "km") it.name else it.name_en ?: it.name }.orEmpty()
    Scaffold(topBar = { AppTopBar(name.ifBlank { vm.tr("ហាង", "Store") }, store.value?.province) }) { pad ->
        val items: List<Any> = products.value
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            error.value?.let { item(span = { GridItemSpan(maxLineSpan) }) { NoticeCard(it, error = true) } }
            store.value?.let { shown ->
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text((if (vm.language == "km") shown.description else shown.description_en ?: shown.description).orEmpty())
                        shown.phone?.let { Text(vm.tr("ទូរស័ព្ទ៖ ", "Phone: ") + it) }
                        Text(vm.tr("ទំនិញ ${shown.products_count}", "${shown.products_count} products"), style = MaterialTheme.typography.labelMedium)
                        OutlinedButton({ onChat(shown.id, name) }) { Text(vm.tr("ជជែកជាមួយហាង", "Chat with store")) }
                    }
                }
            }
            items(items.size, StoreDetailGridKeyLookup({ (it as Product).id }, items), null, StoreDetailGridContentTypeLookup(StoreDetailGridNullKey, items)) { index ->
                val product = items[index] as Product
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
    LaunchedEffect(model.realtimeRevision) {
        runCatching { model.repository.wishlist() }.onSuccess { products.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(model.tr("ចំណូលចិត្ត", "Wishlist")) }) { pad ->
        val items: List<Any> = products.value
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            error.value?.let { item(span = { GridItemSpan(maxLineSpan) }) { NoticeCard(it, error = true) } }
            if (items.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { EmptyStateCard(model.tr("មិនទាន់មានចំណូលចិត្ត", "Your wishlist is empty"), model.tr("ចុចបេះដូងលើទំនិញ", "Tap the heart on a product")) }
            items(items.size, WishlistItemKey({ (it as Product).id }, items)::invoke, null, WishlistItemContentType(WishlistItemsNullKey, items)) { index ->
                val product = items[index] as Product
                Column {
                    ProductCard(product, WishlistProductOpener(onProductClick, product), WishlistAddToCartAction(scope, model, product))
                    TextButton({
                        scope.launch {
                            // Toggling a liked product unlikes it; the list drops it once the server agrees.
                            val liked = mutableStateOf(true)
                            productDetailProWishlistToggle(model, product.id, liked)
                            if (!liked.value) products.value = products.value.filter { it.id != product.id }
                        }
                    }) { Text(model.tr("ដកចេញ", "Remove")) }
                }
            }
        }
    }
}
