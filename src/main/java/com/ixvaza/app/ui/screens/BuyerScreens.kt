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
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Notifications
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
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.HomeData
import com.ixvaza.app.model.Product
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
