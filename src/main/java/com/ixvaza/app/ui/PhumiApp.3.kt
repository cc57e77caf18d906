package com.ixvaza.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.screens.BuyerHomeScreen
import com.ixvaza.app.ui.screens.LoginScreen
import com.ixvaza.app.ui.screens.ProductDetailProScreen
import com.ixvaza.app.ui.screens.ProductReviewsScreen
import com.ixvaza.app.ui.screens.ProductsScreen
import com.ixvaza.app.ui.screens.RegisterScreen

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun loginRoute(model: AppViewModel, controller: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Remembered per controller so recomposition hands the screen the same lambda instance.
    val onLoggedIn = remember(controller) {
        {
            controller.navigate("buyer/home") {
                // Removing login inclusively means Back from home leaves the app instead of
                // returning to the login form.
                popUpTo("login") { inclusive = true }
            }
        }
    }
    val onRegister = remember(controller) { { controller.navigate("register") } }
    LoginScreen(model, onLoggedIn, onRegister)
}

@Composable
private fun registerRoute(model: AppViewModel, controller: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val onRegistered = remember(controller, model) {
        {
            navigateToHome(controller, model)
        }
    }
    // popBackStack returns a Boolean; the trailing Unit makes the lambda a () -> Unit, matching
    // the screen's callback type.
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    RegisterScreen(model, onRegistered, onBack)
}

// Opens the home of the current workspace and removes login from the back stack.
private fun navigateToHome(controller: NavHostController, model: AppViewModel) {
    controller.navigate(if (model.workspace == "seller") "seller/home" else "buyer/home") {
        popUpTo("login") { inclusive = true }
    }
}

@Composable
private fun homeRoute(model: AppViewModel, controller: NavHostController) {
    val onProductClick = remember(controller) { { id: Long -> controller.navigate("product/$id") } }
    val onCategoryClick = remember(controller) { { id: Long, name: String ->
        val route = if (id > 0L) "products?categoryId=$id&categoryName=${Uri.encode(name)}" else "products"
        controller.navigate(route)
    } }
    val onStoreClick = remember(controller) { { id: Long -> controller.navigate("store/$id") } }
    val onStoresClick = remember(controller) { { controller.navigate("stores") } }
    val onNotificationsClick = remember(controller) { { controller.navigate("notifications") } }
    BuyerHomeScreen(model, onProductClick, onCategoryClick, onStoreClick, onStoresClick, onNotificationsClick)
}

@Composable
private fun productsRoute(model: AppViewModel, categoryId: Long, categoryName: String?, controller: NavHostController) {
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    val onProductClick = remember(controller) { { id: Long -> controller.navigate("product/$id") } }
    ProductsScreen(model, categoryId, categoryName, onBack, onProductClick)
}

@Composable
private fun productDetailRoute(
    model: AppViewModel,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The id travels as a string path argument; a missing or non-numeric value falls back to 0, so
    // the screen must cope with id 0.
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    val onCart = remember(controller) { { controller.navigate("cart") } }
    // Keyed on id too, so the callback is rebuilt when this entry shows another product rather
    // than keeping the old id.
    val onReviews = remember(controller, id) { { controller.navigate("product/$id/reviews") } }
    val onStoreClick = remember(controller) { { storeId: Long -> controller.navigate("store/$storeId") } }
    val onChat = remember(controller, model) {
        { productId: Long, productTitle: String ->
            val role = if (model.workspace == "seller") "seller" else "buyer"
            // The role follows the current workspace, so any value other than "seller" starts the
            // chat as a buyer. The title is encoded because it goes into the query string.
            controller.navigate("chat/start/$role/product/$productId?title=${Uri.encode(productTitle)}")
        }
    }
    val onProductClick = remember(controller) { { productId: Long -> controller.navigate("product/$productId") } }
    ProductDetailProScreen(
        model,
        id,
        onBack,
        onCart,
        onReviews,
        onStoreClick,
        onChat,
        onProductClick,
    )
}

@Composable
private fun productReviewsRoute(
    model: AppViewModel,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Same fallback as the detail route: a missing or malformed id becomes 0.
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    ProductReviewsScreen(model, id, onBack)
}
