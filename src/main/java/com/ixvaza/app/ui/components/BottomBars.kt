/*
 * Builds the bottom navigation bar for the buyer, seller and admin workspaces. Each public bar
 * lists its five tabs as pairs of a NavItem and a badge count and hands them to
 * WorkspaceBottomBar, which draws them. Tabs without a count pass 0, so they show no badge. The
 * caller's current route selects the matching tab, and a tap passes that tab's route to
 * onNavigate, leaving the actual navigation to the caller.
 */
package com.ixvaza.app.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Tab labels come through tr, so they follow the language like every screen. */
@Composable
fun BuyerBottomBar(route: String?, unreadNotifications: Int, unreadChat: Int, cartCount: Int, onNavigate: (String) -> Unit, tr: (String, String) -> String) {
    // Cart carries cartCount, Chat the unread chat count and More the unread notification count.
    // The current route is compared to these routes as exact strings, so a screen on a route such
    // as products/12 highlights no tab.
    WorkspaceBottomBar(
        route,
        listOf(
            NavItem("buyer/home", tr("ទំព័រដើម", "Home"), Icons.Outlined.Home) to 0,
            NavItem("products", tr("ទំនិញ", "Products"), Icons.Outlined.Storefront) to 0,
            NavItem("cart", tr("កន្ត្រក", "Cart"), Icons.Outlined.ShoppingCart) to cartCount,
            NavItem("chat/buyer", tr("សារ", "Chat"), Icons.Outlined.Forum) to unreadChat,
            NavItem("more", tr("ច្រើនទៀត", "More"), Icons.Outlined.Menu) to unreadNotifications,
        ),
        onNavigate,
    )
}

@Composable
fun SellerBottomBar(current: String?, unreadNotifications: Int, unreadChat: Int, onNavigate: (String) -> Unit, tr: (String, String) -> String) {
    // Same layout as the buyer bar but with no cart tab; only Chat and More carry counts.
    WorkspaceBottomBar(
        current,
        listOf(
            NavItem("seller/home", tr("ហាង", "Store"), Icons.Outlined.Dashboard) to 0,
            NavItem("seller/products", tr("ទំនិញ", "Products"), Icons.Outlined.Inventory2) to 0,
            NavItem("seller/orders", tr("ការបញ្ជាទិញ", "Orders"), Icons.Outlined.ReceiptLong) to 0,
            NavItem("chat/seller", tr("សារ", "Chat"), Icons.Outlined.Forum) to unreadChat,
            NavItem("more", tr("ច្រើនទៀត", "More"), Icons.Outlined.Menu) to unreadNotifications,
        ),
        onNavigate,
    )
}

@Composable
fun AdminBottomBar(current: String?, unreadNotifications: Int, unreadChat: Int, onNavigate: (String) -> Unit, tr: (String, String) -> String) {
    // The first label is the fixed text Admin and does not go through tr, so it reads the same in
    // both languages.
    WorkspaceBottomBar(
        current,
        listOf(
            NavItem("admin/home", "Admin", Icons.Outlined.Dashboard) to 0,
            NavItem("admin/orders", tr("ការបញ្ជាទិញ", "Orders"), Icons.Outlined.ReceiptLong) to 0,
            NavItem("admin/products", tr("ទំនិញ", "Products"), Icons.Outlined.Inventory2) to 0,
            NavItem("chat/admin", tr("សារ", "Chat"), Icons.Outlined.Forum) to unreadChat,
            NavItem("more", tr("ច្រើនទៀត", "More"), Icons.Outlined.Menu) to unreadNotifications,
        ),
        onNavigate,
    )
}

/** One bar for every workspace: each tab opens its route, and a positive count shows a badge. */
@Composable
private fun WorkspaceBottomBar(current: String?, items: List<Pair<NavItem, Int>>, onNavigate: (String) -> Unit) {
    // Tabs are drawn in list order, so the order of each list above is the order on screen.
    NavigationBar {
        // The Pair destructures into the item and its count. A count of 0 or less draws no badge,
        // and anything above 99 is capped: 150 shows 99+, while 42 shows 42.
        items.forEach { (item, count) ->
            NavigationBarItem(
                selected = current == item.route,
                onClick = { onNavigate(item.route) },
                icon = {
                    val badge: @Composable BoxScope.() -> Unit = { if (count > 0) Badge { Text(if (count > 99) "99+" else count.toString()) } }
                    BadgedBox(badge = badge) { Icon(item.icon, null) }
                },
                label = { Text(item.label, maxLines = 1) },
            )
        }
    }
}
