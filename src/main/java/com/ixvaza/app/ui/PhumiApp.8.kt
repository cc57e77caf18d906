package com.ixvaza.app.ui

import android.net.Uri
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.components.AdminBottomBar
import com.ixvaza.app.ui.components.SellerBottomBar

@Composable
private fun SellerShell(
    model: AppViewModel,
    controller: NavHostController,
    current: String?,
    content: @Composable () -> Unit,
) {
    Scaffold(
        bottomBar = {
            SellerBottomBar(
                current = current,
                unreadNotifications = model.unreadNotifications,
                unreadChat = model.unreadChat,
                onNavigate = { route -> controller.navigate(route) { launchSingleTop = true } },
            )
        },
    ) { padding -> RefreshableShellBody(model, padding, content) }
}

@Composable
private fun AdminShell(
    model: AppViewModel,
    controller: NavHostController,
    current: String?,
    content: @Composable () -> Unit,
) {
    Scaffold(
        bottomBar = {
            AdminBottomBar(
                current = current,
                unreadNotifications = model.unreadNotifications,
                unreadChat = model.unreadChat,
                onNavigate = { route -> controller.navigate(route) { launchSingleTop = true } },
            )
        },
    ) { padding -> RefreshableShellBody(model, padding, content) }
}

// Reads the current value of a string state.
private fun readStateString(state: State<String>): String = state.value

// Reads the current back stack entry from its state.
private fun readStateEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? = state.value

private fun chatMode(vm: AppViewModel): String = when (vm.workspace) {
    "admin" -> "admin"
    "seller" -> "seller"
    else -> "buyer"
}

// maps a push action URL (web path shared across persona) to an in-app
// shell route. unknown paths yield null.
fun routeForActionUrl(actionUrl: String): String? {
    val raw = actionUrl
    val path = runCatching { Uri.parse(raw).path }.getOrNull()
        ?.trimEnd('/')
        ?: raw.substringBefore('?').trimEnd('/')
    val segments = path.trim('/').split('/').filter { it.isNotBlank() }
    return when {
        path == "/account/orders" -> "orders"
        segments.size >= 3 && segments[0] == "account" && segments[1] == "orders" &&
            segments[2].toLongOrNull() != null -> "order/" + segments[2]
        path.startsWith("/account/wallet") -> "wallet"
        path.startsWith("/account/notifications") -> "notifications"
        path.startsWith("/account/addresses") -> "addresses"
        path.startsWith("/account/wishlist") -> "wishlist"
        path.startsWith("/account/profile") || path == "/account" -> "profile"
        path == "/seller/orders" -> "seller/orders"
        path.startsWith("/seller/products") -> "seller/products"
        path.startsWith("/seller/store") -> "seller/store"
        segments.size >= 3 && segments[0] == "seller" && segments[1] == "chat" &&
            segments[2].toLongOrNull() != null -> "chat/seller/" + segments[2]
        path == "/seller/chat" -> "chat/seller"
        path.startsWith("/seller") -> "seller/home"
        path.startsWith("/admin/products") -> "admin/products"
        path.startsWith("/admin/stores") -> "admin/stores"
        path.startsWith("/admin/delivery-providers") -> "admin/delivery-companies"
        path.startsWith("/admin/news") -> "admin/news"
        path.startsWith("/admin/reviews") -> "admin/reviews"
        path.startsWith("/admin/chat/faqs") -> "admin/smart-answers"
        path.startsWith("/admin/market-prices") -> "admin/market-prices"
        path.startsWith("/admin/telegram") -> "admin/telegram"
        path.startsWith("/admin/users") -> "admin/users"
        path.startsWith("/admin/orders") -> "admin/orders"
        segments.size >= 3 && segments[0] == "admin" && segments[1] == "chat" &&
            segments[2].toLongOrNull() != null -> "chat/admin/" + segments[2]
        path == "/admin/chat" -> "chat/admin"
        path.startsWith("/admin") -> "admin/home"
        segments.size >= 2 && segments[0] == "products" &&
            segments[1].toLongOrNull() != null -> "product/" + segments[1]
        segments.size >= 2 && segments[0] == "stores" &&
            segments[1].toLongOrNull() != null -> "store/" + segments[1]
        segments.size >= 2 && segments[0] == "chat" &&
            segments[1].toLongOrNull() != null -> "chat/buyer/" + segments[1]
        path == "/chat" -> "chat/buyer"
        else -> null
    }
}
