package com.ixvaza.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.screens.MoreScreen
import com.ixvaza.app.ui.screens.SellerDashboardScreen
import com.ixvaza.app.ui.screens.SellerProductEditScreen
import com.ixvaza.app.ui.screens.SellerProductsScreen

@Composable
private fun MoreRoute(model: AppViewModel, nav: NavHostController) {
  // Callbacks are positional, so their order must match the MoreScreen parameters. The last one
  // logs out and then opens login with popUpTo(0), which clears the whole back stack so Back
  // cannot return to a signed-in screen.
  MoreScreen(model, {
    nav.navigate("wallet")
  }, {
    nav.navigate("notifications")
  }, {
    // The chat destination embeds chatMode(model) as a path segment.
    nav.navigate("chat/${chatMode(model)}")
  }, {
    // Orders open the list for the current workspace. Any value other than "seller" or "admin"
    // falls back to the buyer list.
    nav.navigate(if (model.workspace == "seller") "seller/orders" else if (model.workspace == "admin") "admin/orders" else "orders")
  }, {
    nav.navigate("addresses")
  }, {
    nav.navigate("wishlist")
  }, {
    nav.navigate("profile")
  }, {
    nav.navigate("sessions")
  }, {
    nav.navigate("seller/home")
  }, {
    nav.navigate("admin/home")
  }, {
    nav.navigate("stores")
  }, { nav.navigate("welcome") }, { model.logout { nav.navigate("login") { popUpTo(0) } } })
}

@Composable
private fun SellerDashboardRoute(model: AppViewModel, nav: NavHostController) {
  SellerDashboardScreen(model, {
    nav.navigate("seller/orders")
  }, {
    nav.navigate("seller/products")
  }, {
    nav.navigate("seller/store")
  })
}

@Composable
private fun SellerProductsRoute(model: AppViewModel, nav: NavHostController) {
  // Back pops the stack instead of navigating, so no duplicate entry is pushed.
  SellerProductsScreen(model, { nav.popBackStack() }, {
    nav.navigate("seller/product/add")
  }, { id -> nav.navigate("seller/product/$id/edit") })
}

@Composable
private fun AnimatedContentScope.SellerProductEditRoute(model: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
  // A new product has no id yet
  SellerProductEditScreen(model, 0L, { nav.popBackStack() }, { nav.popBackStack() })
}
