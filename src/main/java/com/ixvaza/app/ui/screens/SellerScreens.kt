/*
 * Seller-side Compose screens: a dashboard of store totals, an order list filtered by status, a
 * product list with a confirmed delete, a store settings form and an add-or-edit product form with
 * media, plus an image tile and an admin account card. Each screen keeps its own state in
 * remembered holders and loads data from vm.repository inside a LaunchedEffect. Calls are wrapped
 * in runCatching, so a thrown exception becomes a shown message instead of leaving the composable.
 * The list screens key their effect on vm.realtimeRevision and reload whenever it changes, while
 * the forms load once per id. Writes run in a screen-bound coroutine scope, and the state holders
 * are passed to separate save, load and delete functions.
 */
package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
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
import com.ixvaza.app.data.ProductUnit
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.ProductMedia
import com.ixvaza.app.model.SellerDashboard
import com.ixvaza.app.model.Store
import com.ixvaza.app.model.User
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.CambodiaLocationPicker
import com.ixvaza.app.ui.components.CambodiaLocationSelection
import com.ixvaza.app.ui.components.CurrentLocationButton
import com.ixvaza.app.ui.components.MetricCard
import com.ixvaza.app.ui.components.StatusPill
import com.ixvaza.app.ui.components.formatPricePair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The store's dashboard: revenue, orders, products, pending orders and recent orders. */
@Composable
fun SellerDashboardScreen(vm: AppViewModel, onOrders: () -> Unit, onProducts: () -> Unit, onStore: () -> Unit) {
    // Starting from a default SellerDashboard lets the cards draw before the first response
    // arrives.
    val dashboard = remember { mutableStateOf(SellerDashboard()) }
    val error = remember { mutableStateOf<String?>(null) }
    // LaunchedEffect restarts when its key changes. Each new realtimeRevision cancels any load
    // still running and fetches the dashboard again.
    LaunchedEffect(vm.realtimeRevision) {
        // A response copies both data and error, so a null error clears an earlier failure. A
        // thrown exception sets only the message and keeps the last dashboard on screen.
        runCatching { vm.repository.sellerDashboard() }.onSuccess { dashboard.value = it.data; error.value = it.error }.onFailure { error.value = it.message }
    }
    val d = dashboard.value
    Scaffold(topBar = { AppTopBar(vm.tr("ផ្ទាំងហាង", "Store dashboard"), appConfig = vm.appConfig) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The error card is the first item, so it shows above the metrics. With no error, no
            // item is emitted.
            error.value?.let { item { NoticeCard(it, error = true) } }
            // The subtitle only states that cancelled orders are left out; this screen does no
            // filtering of its own on d.revenue.
            item { MetricCard(vm.tr("ចំណូល", "Revenue"), formatPricePair(vm.appConfig, d.revenue, d.revenue_usd), vm.tr("មិនរាប់ការបោះបង់", "Cancelled orders left out"), Modifier.fillMaxWidth()) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Both cards use weight(1f), so they split the row's width equally whatever
                    // their text length.
                    MetricCard(vm.tr("ការបញ្ជាទិញ", "Orders"), d.orders.toString(), vm.tr("រង់ចាំ ${d.pending}", "${d.pending} pending"), Modifier.weight(1f))
                    MetricCard(vm.tr("ទំនិញ", "Products"), d.products.toString(), vm.tr("ក្នុងហាង", "In the store"), Modifier.weight(1f))
                }
            }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { OutlinedButton(onOrders) { Text(vm.tr("គ្រប់គ្រងការបញ្ជាទិញ", "Manage orders")) } }
                    item { OutlinedButton(onProducts) { Text(vm.tr("គ្រប់គ្រងទំនិញ", "Manage products")) } }
                    item { OutlinedButton(onStore) { Text(vm.tr("ការកំណត់ហាង", "Store settings")) } }
                }
            }
            // The header is emitted only when there are recent orders, so an empty list shows
            // neither header nor rows.
            if (d.recent_orders.isNotEmpty()) item { SectionHeader(vm.tr("ការបញ្ជាទិញថ្មីៗ", "Recent orders")) }
            // LazyColumn rejects duplicate keys, so order ids must be unique within recent_orders.
            items(d.recent_orders, { it.id }) { order ->
                ListItem(headlineContent = { Text(order.order_number) }, supportingContent = { Text(order.buyer_name.orEmpty()) },
                    trailingContent = { Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { Text(formatPricePair(vm.appConfig, order.total, order.total_usd)); StatusPill(order.status) } })
            }
        }
    }
}

/** The store's orders by status, each with its next statuses. */
@Composable
fun SellerOrdersScreen(vm: AppViewModel, onBack: () -> Unit, onOpen: (Long) -> Unit) {
    val rows = remember { mutableStateOf<List<Order>>(emptyList()) }
    val filter = remember { mutableStateOf("ALL") }
    val busyOrder = remember { mutableLongStateOf(0L) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Because runCatching catches the exception, the line that sets loading back to false runs
    // after both success and failure.
    LaunchedEffect(vm.realtimeRevision) {
        loading.value = true
        runCatching { vm.repository.sellerOrders() }.onSuccess { rows.value = it.data; error.value = it.error.orEmpty() }.onFailure { error.value = it.message.orEmpty() }
        loading.value = false
    }
    // "ALL" is the sentinel for no filtering. The other six entries are compared exactly with
    // Order.status.
    val statuses: List<Any?> = listOf("ALL", "pending", "confirmed", "processing", "shipped", "completed", "cancelled")
    // shown is recomputed on every recomposition from rows and filter, so changing the chip or
    // reloading needs no extra state. Example: with filter "shipped" only orders whose status
    // equals "shipped" stay. An order with status "rejected" appears only under ALL, because no
    // chip matches it.
    val shown = rows.value.filter { filter.value == "ALL" || it.status == filter.value }
    Scaffold(topBar = { AppTopBar(vm.tr("ការបញ្ជាទិញរបស់ហាង", "Store orders")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The key is what SellerOrdersFilterKey yields for the index, or the index
                    // itself when that is null. The content-type builder is given
                    // SellerOrdersFilterNoContentType, which returns null for every item.
                    items(statuses.size, { SellerOrdersFilterKey({ it }, statuses)(it) ?: it }, SellerOrdersFilterContentType(SellerOrdersFilterNoContentType, statuses)) { index ->
                        SellerOrdersFilterItem(statuses, filter, vm).invoke(this, index)
                    }
                }
            }
            // Here a blank string means no error, unlike the nullable error holders on the other
            // screens.
            if (error.value.isNotBlank()) item { NoticeCard(error.value, error = true) }
            // Checking loading keeps the empty card hidden during a load. It still appears when
            // loading ends and the chosen filter matches no order.
            if (shown.isEmpty() && !loading.value) item { EmptyStateCard(vm.tr("មិនមានការបញ្ជាទិញ", "No orders"), vm.tr("ការបញ្ជាទិញថ្មីនឹងនៅទីនេះ", "New orders will show here")) }
            // Each card receives this screen's scope and the same busyOrder, loading, error and
            // rows holders.
            items(shown, { it.id }) { order ->
                Card(shape = RoundedCornerShape(18.dp)) { SellerOrderCardContent(order, vm, onOpen, scope, busyOrder, loading, error, rows) }
            }
        }
    }
}

/** The store's products: add, edit, and delete after a confirmation. */
@Composable
fun SellerProductsScreen(vm: AppViewModel, onBack: () -> Unit, onAdd: () -> Unit, onEdit: (Long) -> Unit) {
    val rows = remember { mutableStateOf<List<Product>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val confirmDelete = remember { mutableStateOf<Product?>(null) }
    // This holds the id of the product being deleted, and 0 means none. While it is non-zero, the
    // dialog's Delete button is disabled.
    val deleting = remember { mutableLongStateOf(0L) }
    val scope = rememberCoroutineScope()
    // The effect passes the loading work, with the screen's scope and state holders, to
    // loadSellerProducts. It reruns on each realtimeRevision.
    LaunchedEffect(vm.realtimeRevision) { loadSellerProducts(scope, loading, error, vm, rows) }
    Scaffold(topBar = { AppTopBar(vm.tr("ទំនិញរបស់ហាង", "Store products"), actions = { TextButton(onAdd) { Text(vm.tr("បន្ថែម", "Add")) } }) }) { pad ->
        val items = rows.value
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            // The empty card waits for loading to be false, so it does not flash while the first
            // page loads.
            if (items.isEmpty() && !loading.value) item { EmptyStateCard(vm.tr("មិនទាន់មានទំនិញ", "No products yet"), vm.tr("បន្ថែមទំនិញដំបូង", "Add your first product")) }
            // Keys are product ids. SellerProductContentType gets a lambda that yields "product"
            // whatever the item.
            items(items.size, { items[it].id }, SellerProductContentType({ "product" }, items)) { index ->
                SellerProductItem(items, vm, { product -> product?.let { onEdit(it.id) } }, confirmDelete, index)
            }
        }
    }
    // The dialog exists only while confirmDelete holds a product. Dismissing it or tapping Keep
    // sets it to null, which removes the dialog.
    confirmDelete.value?.let { product ->
        AlertDialog(
            onDismissRequest = { confirmDelete.value = null },
            title = { Text(vm.tr("លុបទំនិញ?", "Delete product?")) },
            text = { Text(product.name) },
            confirmButton = {
                TextButton({ deleting.longValue = product.id; scope.launch { deleteSellerProduct(vm, product, confirmDelete, scope, loading, error, rows, deleting) } }, enabled = deleting.longValue == 0L) {
                    Text(vm.tr("លុប", "Delete"))
                }
            },
            dismissButton = { TextButton({ confirmDelete.value = null }) { Text(vm.tr("ទេ", "Keep")) } },
        )
    }
}

/** One of the store's products: price, stock and status, with edit and delete. */
@Composable
fun SellerProductCardContent(product: Product, vm: AppViewModel, onEdit: (Product?) -> Unit, confirmDelete: MutableState<Product?>) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            Text(product.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            StatusPill(product.status)
        }
        // This shows the price pair followed by the unit, for example the pair, then " / kg".
        Text(formatPricePair(vm.appConfig, product.price, product.price_usd) + " / " + product.unit)
        // The stock count is followed by the unit, so stock 12 with unit kg shows "12 kg" after
        // the label.
        Text(vm.tr("ស្តុក៖ ", "Stock: ") + "${product.stock} ${product.unit}", style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The whole product goes to onEdit. SellerProductsScreen turns it into onEdit(id) and
            // ignores null.
            OutlinedButton({ onEdit(product) }) { Text(vm.tr("កែ", "Edit")) }
            // The delete action is built from the product and the shared confirmDelete holder that
            // drives the confirmation dialog.
            TextButton(ConfirmDeleteAction(product, confirmDelete)) { Text(vm.tr("លុប", "Delete"), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** The store's settings: names, contact, location, links, hours, delivery, logo and cover. */
@Composable
fun SellerStoreProScreen(vm: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    // current stays null until a load returns a store. Its name becomes the top bar's second
    // argument.
    val current = remember { mutableStateOf<Store?>(null) }
    val name = remember { mutableStateOf("") }
    val nameEn = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val location = remember { mutableStateOf(CambodiaLocationSelection()) }
    val latitude = remember { mutableStateOf<Double?>(null) }
    val longitude = remember { mutableStateOf<Double?>(null) }
    // This defaults to "approximate", which is also used when the loaded store has no
    // location_visibility.
    val visibility = remember { mutableStateOf("approximate") }
    val website = remember { mutableStateOf("") }
    val telegram = remember { mutableStateOf("") }
    val facebook = remember { mutableStateOf("") }
    val openingHours = remember { mutableStateOf("") }
    val delivery = remember { mutableStateOf(true) }
    val localDelivery = remember { mutableStateOf(true) }
    val localFee = remember { mutableStateOf("") }
    val localNote = remember { mutableStateOf("") }
    val logoUri = remember { mutableStateOf<Uri?>(null) }
    val bannerUri = remember { mutableStateOf<Uri?>(null) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // GetContent hands back null when the picker is cancelled, so cancelling clears a logo chosen
    // earlier. The same holds for the cover.
    val logoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { logoUri.value = it }
    val bannerPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { bannerUri.value = it }
    // Keyed on Unit, the form loads once when the screen enters composition. Realtime revisions do
    // not overwrite what the user is typing.
    LaunchedEffect(Unit) {
        runCatching { vm.repository.sellerStore() }.onSuccess { response ->
            val s = response.data ?: return@onSuccess run { message.value = response.error }
            current.value = s
            name.value = s.name; nameEn.value = s.name_en.orEmpty(); description.value = s.description.orEmpty(); phone.value = s.phone.orEmpty(); email.value = s.email.orEmpty()
            address.value = s.address.orEmpty(); latitude.value = s.latitude; longitude.value = s.longitude; visibility.value = s.location_visibility ?: "approximate"
            // The constructor takes the four codes first, then the four names, from province down
            // to village. Missing values become empty strings.
            location.value = CambodiaLocationSelection(s.province_code.orEmpty(), s.district_code.orEmpty(), s.commune_code.orEmpty(), s.village_code.orEmpty(), s.province.orEmpty(), s.district.orEmpty(), s.commune.orEmpty(), s.village.orEmpty())
            website.value = s.website.orEmpty(); telegram.value = s.telegram.orEmpty(); facebook.value = s.facebook.orEmpty(); openingHours.value = s.opening_hours.orEmpty()
            // Only a flag value of 1 turns a switch on. A null local delivery fee leaves its field
            // empty.
            delivery.value = s.delivery_enabled == 1; localDelivery.value = s.local_delivery_enabled == 1; localFee.value = s.local_delivery_fee?.toString().orEmpty(); localNote.value = s.local_delivery_note.orEmpty()
        }.onFailure { message.value = it.message }
    }
    // This is a reusable one-line field bound to a String holder, and each keystroke writes the
    // holder.
    val field: @Composable (MutableState<String>, String) -> Unit = { state, label -> OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }) }
    Scaffold(topBar = { AppTopBar(vm.tr("ការកំណត់ហាង", "Store settings"), current.value?.name) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            message.value?.let { item { NoticeCard(it) } }
            item { field(name, vm.tr("ឈ្មោះហាង", "Store name")) }
            // This label is the same English-name label used on the product form.
            item { OutlinedTextField(nameEn.value, { nameEn.value = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsRoleScreens.englishNameLabel) }
            item { field(description, vm.tr("ការពិពណ៌នា", "Description")) }
            item { field(phone, vm.tr("លេខទូរស័ព្ទ", "Phone")) }
            item { field(email, vm.tr("អ៊ីមែល", "Email")) }
            item { field(address, vm.tr("អាសយដ្ឋាន", "Address")) }
            item { CambodiaLocationPicker(vm, location.value, { location.value = it }, requireVillage = false) }
            // The first callback stores the latitude and longitude it receives. The second puts
            // its text in the notice card.
            item { CurrentLocationButton(Modifier.fillMaxWidth(), vm.tr("ប្រើទីតាំង GPS បច្ចុប្បន្ន", "Use current GPS"), { lat, lng -> latitude.value = lat; longitude.value = lng }, { message.value = it }) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The stored values are the fixed keys "exact", "approximate" and "hidden".
                    // Only the chip whose key equals visibility shows as selected.
                    listOf("exact" to vm.tr("ច្បាស់", "Exact"), "approximate" to vm.tr("ប្រហែល", "Approximate"), "hidden" to vm.tr("លាក់", "Hidden")).forEach { (value, label) ->
                        FilterChip(visibility.value == value, { visibility.value = value }, { Text(label) })
                    }
                }
            }
            item { field(website, "Website") }
            item { field(telegram, "Telegram") }
            item { field(facebook, "Facebook") }
            item { field(openingHours, vm.tr("ម៉ោងបើក", "Opening hours")) }
            item { Row(verticalAlignment = Alignment.CenterVertically) { Switch(delivery.value, { delivery.value = it }); Text(vm.tr("  ដឹកជញ្ជូន", "  Delivery")) } }
            item { Row(verticalAlignment = Alignment.CenterVertically) { Switch(localDelivery.value, { localDelivery.value = it }); Text(vm.tr("  ដឹកក្នុងតំបន់", "  Local delivery")) } }
            // The fee is free text with no digit filter, unlike the product price field.
            item { field(localFee, vm.tr("ថ្លៃដឹកក្នុងតំបន់", "Local delivery fee")) }
            item { field(localNote, vm.tr("កំណត់ចំណាំដឹកជញ្ជូន", "Delivery note")) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ logoPicker.launch("image/*") }) { Text(if (logoUri.value == null) vm.tr("ឡូហ្គោ", "Logo") else vm.tr("បានជ្រើសឡូហ្គោ", "Logo chosen")) }
                    OutlinedButton({ bannerPicker.launch("image/*") }) { Text(if (bannerUri.value == null) vm.tr("រូបគម្រប", "Cover") else vm.tr("បានជ្រើសគម្រប", "Cover chosen")) }
                }
            }
            item {
                // busy is set before the coroutine starts, and Save stays disabled while busy is
                // true or the name is blank. Every field holder, plus busy, message and current,
                // goes to saveSellerStoreFromForm.
                Button({
                    busy.value = true
                    scope.launch {
                        saveSellerStoreFromForm(vm, context, name, nameEn, description, phone, email, address, location, latitude, longitude, visibility, website, telegram, facebook,
                            openingHours, delivery, localDelivery, localFee, localNote, logoUri, bannerUri, busy, message, current)
                    }
                }, Modifier.fillMaxWidth(), enabled = !busy.value && name.value.isNotBlank()) { Text(vm.tr("រក្សាទុក", "Save")) }
            }
        }
    }
}

/** Adds (id 0) or edits a product: its fields, category and unit, images and a video. */
@Composable
fun SellerProductEditScreen(vm: AppViewModel, id: Long, onBack: () -> Unit, onSaved: () -> Unit) {
    val context = LocalContext.current
    // This is kept as a mutable holder passed to saveSellerProduct, while id itself keys the load
    // effect and picks the title.
    val editingId = remember { mutableLongStateOf(id) }
    val name = remember { mutableStateOf("") }
    val nameEn = remember { mutableStateOf("") }
    val price = remember { mutableStateOf("") }
    val categoryId = remember { mutableLongStateOf(0L) }
    val desc = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("kg") }
    val stock = remember { mutableStateOf("") }
    val pendingImages = remember { mutableStateListOf<Uri>() }
    // The 8 MB image and 80 MB video limits apply until the units response replaces them.
    val imageMaxMb = remember { mutableIntStateOf(8) }
    val videoMaxMb = remember { mutableIntStateOf(80) }
    val existingMedia = remember { mutableStateOf<List<ProductMedia>>(emptyList()) }
    val primaryImage = remember { mutableStateOf("") }
    val pendingVideo = remember { mutableStateOf<Uri?>(null) }
    val err = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val deletingMedia = remember { mutableLongStateOf(0L) }
    val units = remember { mutableStateOf<List<ProductUnit>>(emptyList()) }
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // addAll appends, so picking twice accumulates images. A cancelled pick returns an empty list
    // and adds nothing.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { pendingImages.addAll(it) }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { pendingVideo.value = it }
    // The form reloads if the route's id changes.
    LaunchedEffect(id) {
        runCatching {
            // Higher is_default values sort first. sortedByDescending is stable, so units with
            // equal values keep their server order.
            vm.repository.sellerProductUnits().let { units.value = it.data.sortedByDescending { u -> u.is_default }; imageMaxMb.intValue = it.image_max_mb; videoMaxMb.intValue = it.video_max_mb }
            categories.value = vm.repository.categories().data
            // Only ids above 0 load a product and its media. Id 0 keeps a blank form for a new
            // product.
            if (id > 0) {
                vm.repository.sellerProduct(id).data?.let { p ->
                    name.value = p.name; nameEn.value = p.name_en.orEmpty(); price.value = p.price.toLong().toString(); categoryId.longValue = p.category_id
                    desc.value = p.description.orEmpty(); unit.value = p.unit; stock.value = p.stock.toString()
                }
                vm.repository.sellerProductMedia(id).let { existingMedia.value = it.data; primaryImage.value = it.primary_image.orEmpty() }
            }
        }.onFailure { err.value = it.message.orEmpty() }
    }
    Scaffold(topBar = { AppTopBar(if (id == 0L) vm.tr("បន្ថែមទំនិញ", "Add product") else vm.tr("កែទំនិញ", "Edit product")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (err.value.isNotBlank()) item { NoticeCard(err.value, error = true) }
            item { OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ឈ្មោះទំនិញ", "Product name")) }) }
            item { OutlinedTextField(nameEn.value, { nameEn.value = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsRoleScreens.englishNameLabel) }
            // Every non-digit is stripped, so typing "1,500" leaves "1500". A decimal point can
            // never be entered.
            item { OutlinedTextField(price.value, { price.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(vm.tr("តម្លៃ (៛)", "Price (KHR)")) }) }
            item { OutlinedTextField(stock.value, { stock.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ស្តុក", "Stock")) }) }
            item { OutlinedTextField(desc.value, { desc.value = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ការពិពណ៌នា", "Description")) }) }
            item { SectionHeader(vm.tr("ប្រភេទ", "Category")) }
            // categoryId starts at 0, which matches no chip. Save stays disabled until a category
            // is chosen.
            item { LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(categories.value, { it.id }) { c -> FilterChip(categoryId.longValue == c.id, { categoryId.longValue = c.id }, { Text(vm.categoryLabel(c)) }) } } }
            item { SectionHeader(vm.tr("ឯកតា", "Unit")) }
            // When name_en is null, name_km is passed for both texts.
            item { LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(units.value, { it.code }) { u -> FilterChip(unit.value == u.code, { unit.value = u.code }, { Text(vm.tr(u.name_km, u.name_en ?: u.name_km)) }) } } }
            item { SectionHeader(vm.tr("រូបភាព និងវីដេអូ", "Images and video")) }
            item {
                // The media is widened to List<Any?>, and the key lambda casts each element back
                // to ProductMedia for its id. When SellerProductEditKey yields null, the index is
                // used as the key.
                val media: List<Any?> = existingMedia.value
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(media.size, { SellerProductEditKey({ (it as ProductMedia).id }, media)(it) ?: it }, SellerProductEditContentType(SellerProductEditNoContentType, media)) { index ->
                        SellerProductEditItem(media, scope, vm, busy, deletingMedia, existingMedia, primaryImage, err).invoke(this, index)
                    }
                    // Images still to upload follow the saved media in the same row. Each tile
                    // gets a fresh copy of pendingImages and the live list itself.
                    items(pendingImages.size) { index -> ProductImageItemContent(pendingImages.toList(), pendingImages).invoke(this, index) }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ imagePicker.launch("image/*") }) { Text(vm.tr("បន្ថែមរូប", "Add images")) }
                    OutlinedButton({ videoPicker.launch("video/*") }) { Text(if (pendingVideo.value == null) vm.tr("វីដេអូ", "Video") else vm.tr("បានជ្រើសវីដេអូ", "Video chosen")) }
                }
            }
            item {
                // Save needs a non-blank name, a chosen category and no save in progress. busy and
                // err are set before launching, so an old error disappears at once.
                Button({
                    busy.value = true
                    err.value = ""
                    // On the main dispatcher, since a saved product goes back.
                    scope.launch(Dispatchers.Main) {
                        // An empty price becomes 0.0 and an empty stock becomes 0. A stock too
                        // large for Int, such as "99999999999", makes toIntOrNull return null and
                        // so also becomes 0.
                        saveSellerProduct(vm, context, editingId, name, nameEn, price.value.toDoubleOrNull() ?: 0.0, categoryId, desc, unit, stock.value.toIntOrNull() ?: 0,
                            pendingImages, imageMaxMb, existingMedia, primaryImage, pendingVideo, videoMaxMb, err, busy, onSaved)
                    }
                }, Modifier.fillMaxWidth(), enabled = !busy.value && name.value.isNotBlank() && categoryId.longValue != 0L) { Text(vm.tr("រក្សាទុក", "Save")) }
            }
        }
    }
}

/** One image of the product, with its remove button. */
@Composable
fun ProductImageTile(model: Any?, busy: Boolean, onDelete: () -> Unit) {
    // The tile is a fixed 96dp square. Crop fills it without distortion, and the remove button
    // overlays the top-right corner.
    Box(Modifier.size(96.dp)) {
        // The same drawable serves while loading and on failure, so a broken or null model still
        // shows a tile.
        AsyncImage(model = model, contentDescription = null, modifier = Modifier.fillMaxSize(), placeholder = painterResource(R.drawable.no_image), error = painterResource(R.drawable.no_image), contentScale = ContentScale.Crop)
        // Removing is disabled while busy is true.
        IconButton(onDelete, Modifier.align(Alignment.TopEnd), enabled = !busy, content = closeIcon)
    }
}

/** One account for the admins: who, which modes and status, and the status it can move to. */
@Composable
fun AdminUsersProCardContent(user: User, scope: CoroutineScope, vm: AppViewModel, error: MutableState<String?>, rows: MutableState<List<User>>) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            Text(user.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // Only "active" gets the primary color; any other status is shown in the error color.
            StatusPill(user.status, if (user.status == "active") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
        }
        // listOfNotNull drops a missing email or phone, but the modes text is always included,
        // even when empty. Example: phone null and modes [buyer, seller] gives the email, " · ",
        // then "buyer/seller".
        Text(listOfNotNull(user.email, user.phone, user.modes.joinToString("/")).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        // This is a two-way toggle: "active" moves to "suspended", and every other status,
        // whatever it is, moves to "active".
        val next = if (user.status == "active") "suspended" else "active"
        OutlinedButton({
            scope.launch {
                // A response with ok set reloads the whole user list. A response without ok puts
                // its error into the shared error holder.
                runCatching { vm.repository.adminUserStatus(user.id, next) }
                    .onSuccess { if (it.ok) rows.value = vm.repository.adminUsers().data else error.value = it.error }.onFailure { error.value = it.message }
            }
        }) { Text(if (next == "active") vm.tr("អនុម័ត", "Activate") else vm.tr("ផ្អាក", "Suspend")) }
    }
}
