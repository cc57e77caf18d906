package com.ixvaza.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.screens.AddressesScreen
import com.ixvaza.app.ui.screens.CartScreen
import com.ixvaza.app.ui.screens.CheckoutProScreen
import com.ixvaza.app.ui.screens.OrderDetailProScreen
import com.ixvaza.app.ui.screens.OrdersScreen
import com.ixvaza.app.ui.screens.StoreDetailScreen
import com.ixvaza.app.ui.screens.StoresScreen

// Composable routes for stores, store detail, cart, checkout, orders, order detail and addresses,
// wiring each screen's callbacks to navigation.

@Composable private fun AnimatedContentScope.storesRoute(vm: AppViewModel, nav: NavHostController, back: NavBackStackEntry) {
    StoresScreen(vm, { nav.popBackStack() }, { nav.navigate("store/$it") })
}

@Composable private fun AnimatedContentScope.storeDetailRoute(vm: AppViewModel, nav: NavHostController, back: NavBackStackEntry) {
    // A missing or non-numeric "id" argument falls back to 0, so the screen is always given an id
    // and never fails on a bad route.
    val id = back.arguments?.getString("id")?.toLongOrNull() ?: 0L
    StoreDetailScreen(vm, id, { nav.popBackStack() }, { nav.navigate("product/$it") }, { peerId, title ->
        val role = if (vm.workspace != "seller") "buyer" else "seller"
        // The title is URI-encoded because it becomes a query parameter; spaces, "&" or "?" in it
        // would otherwise break route matching.
        nav.navigate("chat/start/$role/store/$peerId?title=${Uri.encode(title)}")
    })
}

@Composable private fun cartRoute(vm: AppViewModel, nav: NavHostController) {
    CartScreen(vm, { nav.popBackStack() }, { nav.navigate("checkout") })
}

@Composable private fun AnimatedContentScope.checkoutProRoute(vm: AppViewModel, nav: NavHostController, back: NavBackStackEntry) {
    // Address id 0 opens the address screen for a new address rather than an existing one.
    CheckoutProScreen(vm, { nav.popBackStack() }, { nav.navigate("address/0") }, {
        // Popping up to and including "cart" means Back from the orders list skips checkout and
        // the cart after the order is placed.
        nav.navigate("orders") { popUpTo("cart") { inclusive = true } }
    })
}

@Composable private fun ordersRoute(vm: AppViewModel, nav: NavHostController) {
    // The orders list here is always the buyer's view, with no extra filter.
    OrdersScreen(vm, "buyer", null, { nav.navigate("order/$it") })
}

@Composable private fun AnimatedContentScope.orderDetailRoute(vm: AppViewModel, nav: NavHostController, back: NavBackStackEntry) {
    val id = back.arguments?.getString("id")?.toLongOrNull() ?: 0L
    OrderDetailProScreen(vm, id, { nav.popBackStack() }, { orderId, title ->
        val encoded = Uri.encode(title)
        nav.navigate("chat/start/${chatMode(vm)}/order/$orderId?title=$encoded")
    })
}

@Composable private fun AnimatedContentScope.addressesRoute(vm: AppViewModel, nav: NavHostController, back: NavBackStackEntry) {
    AddressesScreen(vm, { nav.popBackStack() }, { nav.navigate("address/0") }, { nav.navigate("address/$it") })
}
