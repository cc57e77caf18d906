package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.HomeData
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.Store
import com.ixvaza.app.ui.components.AppTopBar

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
            item { androidx.compose.material3.TextButton(onStoresClick, Modifier.fillMaxWidth()) { Text(vm.tr("មើលហាងទាំងអស់", "All stores")) } }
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
        androidx.compose.foundation.layout.Column(Modifier.padding(pad).fillMaxSize()) {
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
