package com.ixvaza.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.screens.AddressEditScreen
import com.ixvaza.app.ui.screens.NotificationsProScreen
import com.ixvaza.app.ui.screens.ProfileScreen
import com.ixvaza.app.ui.screens.SessionsScreen
import com.ixvaza.app.ui.screens.WalletProScreen
import com.ixvaza.app.ui.screens.WalletRequestScreen
import com.ixvaza.app.ui.screens.WelcomeTipsScreen
import com.ixvaza.app.ui.screens.WishlistScreen

// Navigation destinations for the address editing, wishlist, profile, sessions, wallet,
// notifications and welcome tips screens.
// Each destination reads its route arguments and builds the callbacks that the screen needs.

@Composable
private fun AddressEditDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    // A missing or non-numeric "id" gives 0L, which the screen receives like any other address id.
    AddressEditScreen(
        model = model,
        addressId = e.arguments?.getString("id")?.toLongOrNull() ?: 0L,
        onBack = { nav.popBackStack() },
        onDone = { nav.popBackStack() }
    )
}

/**
 * The back stack entry is not read because this route takes no arguments.
 */
@Composable
private fun WishlistDestination(
    model: AppViewModel,
    nav: NavHostController,
    s: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") e: NavBackStackEntry
) {
    WishlistScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onProductClick = { id -> nav.navigate("product/$id") }
    )
}

@Composable
private fun ProfileDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    ProfileScreen(
        model = model,
        onBack = { nav.popBackStack() }
    )
}

@Composable
private fun SessionsDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    // popUpTo(0) clears every entry before login, so back cannot return to screens from the ended
    // session.
    SessionsScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onLoggedOut = {
            // Reset the whole nav stack so the user lands on Login.
            nav.navigate("login") { popUpTo(0) }
        }
    )
}

/**
 * Top-up and withdraw open the request route with a placeholder of 0, while a submitted request
 * passes its own type and id through the same route pattern.
 */
@Composable
private fun WalletProDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    WalletProScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onTopUp = { nav.navigate("wallet/request/topup/0") },
        onWithdraw = { nav.navigate("wallet/request/withdraw/0") },
        onRequestSubmitted = { type, id -> nav.navigate("wallet/request/$type/$id") }
    )
}

@Composable
private fun WalletRequestDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    // A missing type argument falls back to "topup", so the screen always receives a non-null
    // type.
    val type   = e.arguments?.getString("type") ?: "topup"
    // The route slot is named "id" but is read here as the initial amount; topup/withdraw entries
    // pass 0, and a missing or non-numeric value also becomes 0.
    val amount = e.arguments?.getString("id")?.toLongOrNull() ?: 0L
    WalletRequestScreen(
        model = model,
        type = type,
        initialAmount = amount,
        onBack = { nav.popBackStack() },
        onSubmitted = {
            // Return to the wallet screen, replacing the existing wallet entry.
            nav.navigate("wallet") { popUpTo("wallet") { inclusive = true } }
        }
    )
}

@Composable
private fun NotificationsProDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    NotificationsProScreen(
        model = model,
        onBack = { nav.popBackStack() }
    )
}

/**
 * allowSkip is fixed to false here, and both back and done simply pop this entry.
 */
@Composable
private fun WelcomeTipsDestination(model: AppViewModel, nav: NavHostController, s: AnimatedContentScope, e: NavBackStackEntry) {
    WelcomeTipsScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onDone = { nav.popBackStack() },
        allowSkip = false
    )
}
