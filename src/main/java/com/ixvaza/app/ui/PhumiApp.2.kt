package com.ixvaza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.realtime.NavigationSignal
import com.ixvaza.app.ui.screens.AdminAgricultureNewsScreen
import com.ixvaza.app.ui.screens.AdminCategoriesScreen
import com.ixvaza.app.ui.screens.AdminDeliveryCompaniesScreen
import com.ixvaza.app.ui.screens.AdminMarketPricesScreen
import com.ixvaza.app.ui.screens.AdminReviewsManagerScreen
import com.ixvaza.app.ui.screens.AdminSmartAnswersScreen
import com.ixvaza.app.ui.screens.AdminStoreManagerScreen
import com.ixvaza.app.ui.screens.AdminTelegramManagerScreen
import com.ixvaza.app.ui.screens.AdminUsersProScreen
import com.ixvaza.app.ui.screens.AdminWalletRequestsScreen
import com.ixvaza.app.ui.screens.BrandedSplashScreen
import com.ixvaza.app.ui.screens.WelcomeTipsScreen
import kotlinx.coroutines.delay

// Chooses between the splash, the welcome tips and the navigation graph of the app.
@Composable
fun PhumiAppContent(model: AppViewModel) {
    // The splash stays up for at least 2.4 seconds after first composition, even when booting
    // finishes sooner.
    var splashVisible by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { delay(2_400); splashVisible = false }

    // Returning early means the nav controller and NavHost are not created until both booting and
    // the minimum splash time are over.
    if (model.booting || splashVisible) {
        BrandedSplashScreen(model)
        return
    }

    if (!model.welcomeCompleted) {
        // Remembering the method references per model keeps the same lambda instances across
        // recompositions, so WelcomeTipsScreen is not handed new callbacks each time.
        val completeWelcome = remember(model) { model::completeWelcome }
        val skipWelcome = remember(model) { model::skipWelcome }
        WelcomeTipsScreen(model, completeWelcome, skipWelcome)
        return
    }

    val navController = rememberNavController()
    // The start destination follows whoever is signed in when the graph is built: no user opens
    // "login", otherwise "buyer/home".
    val start = if (model.user == null) "login" else "buyer/home"

    // A non-null value here is a pending action URL that has not yet been consumed.
    val pendingActionUrl by NavigationSignal.actionUrl.collectAsState()

    val backStackEntry by navController.currentBackStackEntryAsState()
    // Re-run whenever the signed-in user or the current destination changes.
    val currentRoute = backStackEntry?.destination?.route
    // Keying on the user id as well as the route reports the same route again after a sign-in or
    // sign-out. Before the first destination exists the route is null and nothing is reported.
    LaunchedEffect(model.user?.id, currentRoute) {
        val route = backStackEntry?.destination?.route ?: return@LaunchedEffect
        model.onRouteChanged(route)
    }
    // Follows an action URL published through NavigationSignal, then clears it.
    LaunchedEffect(pendingActionUrl, model.user?.id) {
        val url = pendingActionUrl ?: return@LaunchedEffect
        // navRouteFor may return null for a URL it cannot map. That URL is then dropped without
        // navigating.
        val target = navRouteFor(url)
        if (target != null) {
            navController.navigate(target.route) {
                // If the target is already on top of the back stack, no second copy is pushed.
                launchSingleTop = true
            }
        }
        // The signal is consumed whether or not navigation happened, so each URL is acted on at
        // most once.
        NavigationSignal.consume()
    }

    NavHost(navController = navController, startDestination = start) {
        // Auth
        composable("login") { loginRoute(model, navController, it) }
        composable("register") { registerRoute(model, navController, it) }

        // Buyer
        composable("buyer/home") { BuyerShell(model, navController, "buyer/home") { buyerHomeBody(model, navController) } }
        // Both query arguments are optional. A missing categoryId arrives as 0 and a missing
        // categoryName as an empty string.
        composable(
            "products?categoryId={categoryId}&categoryName={categoryName}",
            arguments = listOf(
                navArgument("categoryId") { type = NavType.LongType; defaultValue = 0L },
                navArgument("categoryName") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { entry ->
            val categoryId = entry.arguments?.getLong("categoryId") ?: 0L
            // The ?: fallbacks match the declared defaults, so a null argument bundle behaves like
            // an absent query.
            val categoryName = entry.arguments?.getString("categoryName") ?: ""
            // The shell receives the bare "products" key rather than the full pattern with its
            // query.
            BuyerShell(model, navController, "products") {
                productsBody(model = model, categoryId = categoryId, categoryName = categoryName, navController = navController)
            }
        }
        composable("product/{id}") { productRoute(model, navController, it) }
        composable("product/{id}/reviews") { productReviewsRoute(model, navController, it) }
        composable("stores") { storesRoute(model, navController, it) }
        composable("store/{id}") { storeRoute(model, navController, it) }
        composable("cart") { BuyerShell(model, navController, "cart") { cartBody(model, navController) } }
        composable("checkout") { checkoutRoute(model, navController, it) }
        composable("orders") { BuyerShell(model, navController, "orders") { ordersBody(model, navController) } }
        composable("order/{id}") { orderRoute(model, navController, it) }
        composable("addresses") { addressesRoute(model, navController, it) }
        composable("address/{id}") { addressRoute(model, navController, it) }
        composable("wishlist") { wishlistRoute(model, navController, it) }
        composable("profile") { profileRoute(model, navController, it) }
        composable("sessions") { sessionsRoute(model, navController, it) }
        composable("wallet") { walletRoute(model, navController, it) }
        composable("wallet/request/{type}/{id}") { walletRequestRoute(model, navController, it) }
        composable("notifications") { notificationsRoute(model, navController, it) }
        composable("welcome") { welcomeRoute(model, navController, it) }
        // The same "more" body is wrapped in the shell of the active workspace. Any value other
        // than "admin" or "seller" uses the buyer shell.
        composable("more") {
            val more: @Composable () -> Unit = { moreBody(model, navController) }
            when (model.workspace) {
                "admin" -> AdminShell(model, navController, "more", more)
                "seller" -> SellerShell(model, navController, "more", more)
                else -> BuyerShell(model, navController, "more", more)
            }
        }

        // Seller
        composable("seller/home") { SellerShell(model, navController, "seller/home") { sellerHomeBody(model, navController) } }
        composable("seller/products") { SellerShell(model, navController, "seller/products") { sellerProductsBody(model, navController) } }
        composable("seller/product/add") { sellerProductAddRoute(model, navController, it) }
        composable("seller/product/{id}/edit") { sellerProductEditRoute(model, navController, it) }
        composable("seller/orders") { SellerShell(model, navController, "seller/orders") { sellerOrdersBody(model, navController) } }
        composable("seller/store") { sellerStoreRoute(model, navController, it) }

        // Admin
        composable("admin/home") { AdminShell(model, navController, "admin/home") { adminHomeBody(model, navController) } }
        composable("admin/orders") { AdminShell(model, navController, "admin/orders") { adminOrdersBody(model, navController) } }
        composable("admin/products") { AdminShell(model, navController, "admin/products") { adminProductsBody(model, navController) } }
        composable("admin/stores") { AdminShell(model, navController, "admin/stores") { AdminStoreManagerScreen(model) } }
        composable("admin/delivery-companies") { AdminShell(model, navController, "admin/delivery-companies") { AdminDeliveryCompaniesScreen(model) } }
        composable("admin/notifications") { AdminShell(model, navController, "admin/notifications") { adminNotificationsBody(model, navController) } }
        composable("admin/news") { AdminShell(model, navController, "admin/news") { AdminAgricultureNewsScreen(model) } }
        composable("admin/reviews") { AdminShell(model, navController, "admin/reviews") { AdminReviewsManagerScreen(model) } }
        composable("admin/smart-answers") { AdminShell(model, navController, "admin/smart-answers") { AdminSmartAnswersScreen(model) } }
        composable("admin/market-prices") { AdminShell(model, navController, "admin/market-prices") { AdminMarketPricesScreen(model) } }
        composable("admin/telegram") { AdminShell(model, navController, "admin/telegram") { AdminTelegramManagerScreen(model) } }
        composable("admin/users") { AdminShell(model, navController, "admin/users") { AdminUsersProScreen(model) } }
        composable("admin/categories") { AdminShell(model, navController, "admin/categories") { AdminCategoriesScreen(model) } }
        composable("admin/wallet-requests") { AdminShell(model, navController, "admin/wallet-requests") { AdminWalletRequestsScreen(model) } }
        composable("admin/analytics") { adminAnalyticsRoute(model, navController, it) }

        // Chat list; an unknown mode falls back to the buyer workspace.
        composable("chat/{mode}") { entry ->
            val selected = entry.arguments?.getString("mode")
                ?.takeIf { it in listOf("buyer", "seller", "admin") } ?: "buyer"
            // The shell key carries the mode, for example "chat/seller", which is distinct from
            // the "chat/{mode}" pattern.
            val chat: @Composable () -> Unit = { chatBody(model, selected, navController) }
            when (selected) {
                "admin" -> AdminShell(model, navController, "chat/admin", chat)
                "seller" -> SellerShell(model, navController, "chat/seller", chat)
                else -> BuyerShell(model, navController, "chat/buyer", chat)
            }
        }
        // Only id is typed, as a Long. The mode segment is handed to chatRoute as a string without
        // the check used on the list route.
        composable(
            "chat/{mode}/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) { chatRoute(model, navController, it) }

        // Starts a conversation about a given entity.
        composable(
            "chat/start/{mode}/{entityType}/{entityId}?title={title}",
            arguments = listOf(
                navArgument("entityId") { type = NavType.LongType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { chatStartRoute(model, navController, it) }
    }
}
