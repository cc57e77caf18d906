/*
 * Builds the Compose navigation for the app. PhumiApp applies the configured brand colour and
 * hands off to PhumiAppContent, which shows a splash and welcome tips before it creates one
 * NavHost of auth, buyer, seller, admin and chat destinations. Each destination is a small route
 * function. It reads its arguments from the back stack entry and turns a screen's callbacks into
 * navigate or popBackStack calls on the shared NavHostController. Screens sit inside buyer, seller
 * or admin shells with a bottom bar and pull-to-refresh, and the shared AppViewModel's workspace
 * decides which shell, orders list or chat mode is used. routeForActionUrl maps web paths onto the
 * same route strings, and a parameterless PhumiApp builds a second graph whose screens draw only
 * when a user is signed in.
 */
package com.ixvaza.app.ui

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.theme.PhumiTheme
import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.ui.screens.MoreScreen
import com.ixvaza.app.ui.screens.SellerDashboardScreen
import com.ixvaza.app.ui.screens.SellerProductEditScreen
import com.ixvaza.app.ui.screens.SellerProductsScreen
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
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.ui.screens.BuyerHomeScreen
import com.ixvaza.app.ui.screens.LoginScreen
import com.ixvaza.app.ui.screens.ProductDetailProScreen
import com.ixvaza.app.ui.screens.ProductReviewsScreen
import com.ixvaza.app.ui.screens.ProductsScreen
import com.ixvaza.app.ui.screens.RegisterScreen
import com.ixvaza.app.ui.screens.AddressesScreen
import com.ixvaza.app.ui.screens.CartScreen
import com.ixvaza.app.ui.screens.CheckoutProScreen
import com.ixvaza.app.ui.screens.OrderDetailProScreen
import com.ixvaza.app.ui.screens.OrdersScreen
import com.ixvaza.app.ui.screens.StoreDetailScreen
import com.ixvaza.app.ui.screens.StoresScreen
import com.ixvaza.app.ui.screens.AddressEditScreen
import com.ixvaza.app.ui.screens.NotificationsProScreen
import com.ixvaza.app.ui.screens.ProfileScreen
import com.ixvaza.app.ui.screens.SessionsScreen
import com.ixvaza.app.ui.screens.WalletProScreen
import com.ixvaza.app.ui.screens.WalletRequestScreen
import com.ixvaza.app.ui.screens.WishlistScreen
import com.ixvaza.app.ui.screens.AdminAnalyticsScreen
import com.ixvaza.app.ui.screens.AdminDashboardProScreen
import com.ixvaza.app.ui.screens.AdminOrdersScreen
import com.ixvaza.app.ui.screens.AdminProductsProScreen
import com.ixvaza.app.ui.screens.ChatConversationsScreen
import com.ixvaza.app.ui.screens.ChatThreadScreen
import com.ixvaza.app.ui.screens.SellerOrdersScreen
import com.ixvaza.app.ui.screens.SellerStoreProScreen
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.rememberCoroutineScope
import com.ixvaza.app.model.Order
import com.ixvaza.app.ui.screens.adminOrdersContent
import com.ixvaza.app.ui.screens.adminOrdersTopBar
import com.ixvaza.app.ui.screens.loadAdminOrders
import androidx.compose.ui.Modifier
import com.ixvaza.app.ui.components.BuyerBottomBar
import com.ixvaza.app.ui.screens.ChatStartScreen
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import com.ixvaza.app.ui.components.AdminBottomBar
import com.ixvaza.app.ui.components.SellerBottomBar

/**
 * Reads appConfig on each composition and passes its primary_color to PhumiTheme, so every screen
 * below, the splash included, uses the configured brand colour.
 */
@Composable
fun PhumiApp(model: AppViewModel = viewModel()) {
    val config = model.appConfig
    PhumiTheme(
        primaryBrand = config.primary_color
    ) {
        PhumiAppContent(model)
    }
}

/**
 * MoreScreen's callbacks are positional, in this order: wallet, notifications, chat, orders,
 * addresses, wishlist, profile, sessions, seller home, admin home, stores, welcome tips and
 * logout. Reordering a lambda here rewires a menu entry. Logout clears the whole stack with
 * popUpTo(0) once model.logout calls back.
 */
@Composable
private fun MoreRoute(model: AppViewModel, nav: NavHostController) {
  MoreScreen(model, {
    nav.navigate("wallet")
  }, {
    nav.navigate("notifications")
  }, {
    nav.navigate("chat/${chatMode(model)}")
  }, {
    // The orders entry follows the workspace: "seller" opens seller/orders, "admin" opens
    // admin/orders, and any other value opens the buyer list.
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

/**
 * Each dashboard shortcut pushes a seller destination on top of the dashboard, so back returns to
 * it.
 */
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

/**
 * Back pops the list, and add opens the add route, which has no id. Edit builds the path from the
 * tapped id: id 12 gives "seller/product/12/edit".
 */
@Composable
private fun SellerProductsRoute(model: AppViewModel, nav: NavHostController) {
  SellerProductsScreen(model, { nav.popBackStack() }, {
    nav.navigate("seller/product/add")
  }, { id -> nav.navigate("seller/product/$id/edit") })
}

/**
 * Both the add and edit destinations render this, and the same pop serves as back and as
 * completion.
 */
@Composable
private fun AnimatedContentScope.SellerProductEditRoute(model: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
  // A new product has no id yet, so the add destination, which has no id argument, gets 0.
  SellerProductEditScreen(model, entry.arguments?.getString("id")?.toLongOrNull() ?: 0L, { nav.popBackStack() }, { nav.popBackStack() })
}

// Chooses between the splash, the welcome tips and the navigation graph of the app.
@Composable
fun PhumiAppContent(model: AppViewModel) {
    // The flag lives in remembered state, so recompositions keep it. The LaunchedEffect keyed on
    // Unit starts once, when this content enters composition.
    var splashVisible by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { delay(2_400); splashVisible = false }

    // The splash stays until booting has ended and 2.4 seconds have passed. If boot finishes at 1
    // s, the splash still waits until 2.4 s; if it finishes at 3 s, the splash lasts until 3 s.
    if (model.booting || splashVisible) {
        BrandedSplashScreen(model)
        return
    }

    // Welcome tips replace the whole graph until welcomeCompleted is set. The remembered method
    // references hand the screen the same callback objects across recompositions for a given
    // model.
    if (!model.welcomeCompleted) {
        val completeWelcome = remember(model) { model::completeWelcome }
        val skipWelcome = remember(model) { model::skipWelcome }
        WelcomeTipsScreen(model, completeWelcome, skipWelcome)
        return
    }

    // The controller is remembered only on a composition that gets past the splash and welcome
    // branches, so the graph and its back stack are created after them.
    val navController = rememberNavController()
    // The start depends on whether a user is present at this composition: none opens login,
    // otherwise buyer/home, whatever the workspace.
    val start = if (model.user == null) "login" else "buyer/home"

    // The State is kept whole so the effect below can key on its value and also hand the State
    // itself to consumePendingNavigation.
    val pendingActionUrl = NavigationSignal.actionUrl.collectAsState()

    // The State is kept next to its delegated value because redirectAuthenticatedUser takes the
    // State, not a snapshot of the entry.
    val backStackState = navController.currentBackStackEntryAsState()
    val backStackEntry by backStackState
    // Re-run whenever the signed-in user or the current destination changes.
    val currentRoute = backStackEntry?.destination?.route
    LaunchedEffect(model.user?.id, currentRoute) {
        // Before the first destination is set the entry is null and the effect does nothing.
        // Otherwise the route pattern, such as "product/{id}" rather than "product/5", is reported
        // to the view model before redirectAuthenticatedUser runs.
        val route = backStackEntry?.destination?.route ?: return@LaunchedEffect
        model.onRouteChanged(route)
        redirectAuthenticatedUser(model, navController, backStackState)
    }
    // Follows an action URL published through NavigationSignal once someone is signed in.
    LaunchedEffect(pendingActionUrl.value, model.user?.id) {
        // The effect restarts when either key changes, so the same pending value is offered again
        // after a sign-in or sign-out.
        consumePendingNavigation(model, navController, pendingActionUrl)
    }

    // These route strings are the same ones that routeForActionUrl, the bottom bars and the route
    // functions build, so renaming one means changing every place that builds it.
    NavHost(navController = navController, startDestination = start) {
        // Auth
        composable("login") { loginRoute(model, navController, this, it) }
        composable("register") { registerRoute(model, navController, this, it) }

        // Buyer
        composable("buyer/home") { BuyerShell(model, navController, "buyer/home") { homeRoute(model, navController) } }
        // Both query arguments have defaults, so the bare route "products" also matches this
        // destination, with categoryId 0 and an empty categoryName.
        composable(
            "products?categoryId={categoryId}&categoryName={categoryName}",
            arguments = listOf(
                navArgument("categoryId") { type = NavType.LongType; defaultValue = 0L },
                navArgument("categoryName") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { entry ->
            val categoryId = entry.arguments?.getLong("categoryId") ?: 0L
            val categoryName = entry.arguments?.getString("categoryName") ?: ""
            BuyerShell(model, navController, "products") {
                productsRoute(model = model, categoryId = categoryId, categoryName = categoryName, controller = navController)
            }
        }
        // id has no declared type, so it is a string argument. The route function parses it with
        // toLongOrNull, and a non-numeric id becomes 0.
        composable("product/{id}") { productDetailRoute(model, navController, this, it) }
        composable("product/{id}/reviews") { productReviewsRoute(model, navController, this, it) }
        composable("stores") { storesRoute(model, navController, it) }
        composable("store/{id}") { storeDetailRoute(model, navController, it) }
        composable("cart") { BuyerShell(model, navController, "cart") { cartRoute(model, navController) } }
        composable("checkout") { checkoutProRoute(model, navController, it) }
        composable("orders") { BuyerShell(model, navController, "orders") { ordersRoute(model, navController) } }
        composable("order/{id}") { orderDetailRoute(model, navController, it) }
        composable("addresses") { addressesRoute(model, navController, it) }
        // The add buttons in this file open address/0, while existing addresses use their own id.
        composable("address/{id}") { AddressEditDestination(model, navController, this, it) }
        composable("wishlist") { WishlistDestination(model, navController, this, it) }
        composable("profile") { ProfileDestination(model, navController, this, it) }
        composable("sessions") { SessionsDestination(model, navController, this, it) }
        composable("wallet") { WalletProDestination(model, navController, this, it) }
        composable("wallet/request/{type}/{id}") { WalletRequestDestination(model, navController, this, it) }
        composable("notifications") { NotificationsProDestination(model, navController, this, it) }
        composable("welcome") { WelcomeTipsDestination(model, navController, this, it) }
        // A single "more" destination serves every workspace, so the surrounding shell, and with
        // it the bottom bar, is picked from the workspace at composition time.
        composable("more") {
            val more: @Composable () -> Unit = { MoreRoute(model, navController) }
            when (model.workspace) {
                "admin" -> AdminShell(model, navController, "more", more)
                "seller" -> SellerShell(model, navController, "more", more)
                else -> BuyerShell(model, navController, "more", more)
            }
        }

        // Seller
        composable("seller/home") { SellerShell(model, navController, "seller/home") { SellerDashboardRoute(model, navController) } }
        composable("seller/products") { SellerShell(model, navController, "seller/products") { SellerProductsRoute(model, navController) } }
        // The add route carries no id argument, so the shared edit route falls back to 0 here.
        composable("seller/product/add") { SellerProductEditRoute(model, navController, it) }
        composable("seller/product/{id}/edit") { SellerProductEditRoute(model, navController, it) }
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
        // Analytics is drawn without a shell, so it has no bottom bar and relies on its own back
        // callback.
        composable("admin/analytics") { adminAnalyticsRoute(model, navController, it) }

        // Chat list; an unknown mode falls back to the buyer workspace.
        composable("chat/{mode}") { entry ->
            val selected = entry.arguments?.getString("mode")
                ?.takeIf { it in listOf("buyer", "seller", "admin") } ?: "buyer"
            // "chat/seller" keeps seller, while "chat/guest" becomes buyer and is drawn in the
            // buyer shell with "chat/buyer" as its current route.
            val chat: @Composable () -> Unit = { chatBody(model, selected, navController) }
            when (selected) {
                "admin" -> AdminShell(model, navController, "chat/admin", chat)
                "seller" -> SellerShell(model, navController, "chat/seller", chat)
                else -> BuyerShell(model, navController, "chat/buyer", chat)
            }
        }
        // id is declared LongType, so chatRoute reads it with getLong instead of parsing a string.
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
        ) { ChatStartRoute(model, navController, it) }
    }
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * After a successful login, the login entry is popped inclusively before buyer/home is pushed, so
 * the home has no login entry beneath it to go back to.
 */
@Composable
private fun loginRoute(model: AppViewModel, controller: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Keying remember on the controller gives LoginScreen the same lambda instances across
    // recompositions.
    val onLoggedIn = remember(controller) {
        {
            controller.navigate("buyer/home") {
                popUpTo("login") { inclusive = true }
            }
        }
    }
    val onRegister = remember(controller) { { controller.navigate("register") } }
    LoginScreen(model, onLoggedIn, onRegister)
}

@Composable
private fun registerRoute(model: AppViewModel, controller: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // model is a key too, because navigateToHome reads model.workspace only when the callback
    // fires.
    val onRegistered = remember(controller, model) {
        {
            navigateToHome(controller, model)
        }
    }
    // popBackStack returns a Boolean, and the trailing Unit makes the lambda a () -> Unit.
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    RegisterScreen(model, onRegistered, onBack)
}

// Opens the home of the current workspace and removes login from the back stack.
private fun navigateToHome(controller: NavHostController, model: AppViewModel) {
    // Register sits above login, so popping up to login inclusively removes both. Only "seller"
    // gets its own home; an admin workspace lands on buyer/home here.
    controller.navigate(if (model.workspace == "seller") "seller/home" else "buyer/home") {
        popUpTo("login") { inclusive = true }
    }
}

@Composable
private fun homeRoute(model: AppViewModel, controller: NavHostController) {
    val onProductClick = remember(controller) { { id: Long -> controller.navigate("product/$id") } }
    // Category 7 named "Rice & Beans" gives
    // "products?categoryId=7&categoryName=Rice%20%26%20Beans", because Uri.encode escapes the
    // ampersand that would otherwise end the argument. An id of 0 or below opens the unfiltered
    // "products".
    val onCategoryClick = remember(controller) { { id: Long, name: String ->
        val route = if (id > 0L) "products?categoryId=$id&categoryName=${Uri.encode(name)}" else "products"
        controller.navigate(route)
    } }
    val onStoreClick = remember(controller) { { id: Long -> controller.navigate("store/$id") } }
    val onStoresClick = remember(controller) { { controller.navigate("stores") } }
    val onNotificationsClick = remember(controller) { { controller.navigate("notifications") } }
    BuyerHomeScreen(model, onProductClick, onCategoryClick, onStoreClick, onStoresClick, onNotificationsClick)
}

/**
 * categoryName is nullable here, although the graph passes "" when the argument is absent.
 */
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
    // The string argument is parsed here, so "product/abc" opens the detail screen with id 0.
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    val onCart = remember(controller) { { controller.navigate("cart") } }
    // id is a remember key as well because the lambda captures it, so a new id yields a lambda
    // with the new reviews route.
    val onReviews = remember(controller, id) { { controller.navigate("product/$id/reviews") } }
    val onStoreClick = remember(controller) { { storeId: Long -> controller.navigate("store/$storeId") } }
    // Only a seller workspace starts chats as seller; admin and buyer both start as buyer. For
    // example, product 15 titled "Tea" gives "chat/start/buyer/product/15?title=Tea".
    val onChat = remember(controller, model) {
        { productId: Long, productTitle: String ->
            val role = if (model.workspace == "seller") "seller" else "buyer"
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
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    val onBack = remember(controller) { { controller.popBackStack(); Unit } }
    ProductReviewsScreen(model, id, onBack)
}

// Composable routes for stores, store detail, cart, checkout, orders, order detail and addresses,
// wiring each screen's callbacks to navigation.

@Composable private fun AnimatedContentScope.storesRoute(vm: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    // Back pops the list, and a store tap pushes store/{id} with the tapped id.
    StoresScreen(vm, { nav.popBackStack() }, { nav.navigate("store/$it") })
}

@Composable private fun AnimatedContentScope.storeDetailRoute(vm: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    // The id comes from a string argument and defaults to 0. A chat about the store uses the
    // seller role only in the seller workspace, and the title is URL-encoded before it goes into
    // the query.
    StoreDetailScreen(vm, id, { nav.popBackStack() }, { nav.navigate("product/$it") }, { peerId, title ->
        val role = if (vm.workspace != "seller") "buyer" else "seller"
        nav.navigate("chat/start/$role/store/$peerId?title=${Uri.encode(title)}")
    })
}

@Composable private fun cartRoute(vm: AppViewModel, nav: NavHostController) {
    // Back pops the cart, and proceeding pushes checkout above it.
    CartScreen(vm, { nav.popBackStack() }, { nav.navigate("checkout") })
}

@Composable private fun AnimatedContentScope.checkoutProRoute(vm: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    // Adding an address from checkout opens address/0. After an order is placed, popping up to
    // cart inclusively drops both cart and checkout, so back from the orders list skips them.
    CheckoutProScreen(vm, { nav.popBackStack() }, { nav.navigate("address/0") }, {
        nav.navigate("orders") { popUpTo("cart") { inclusive = true } }
    })
}

@Composable private fun ordersRoute(vm: AppViewModel, nav: NavHostController) {
    // The buyer list is fixed to the "buyer" role, and choosing an order pushes order/{id}.
    OrdersScreen(vm, "buyer", null, { nav.navigate("order/$it") })
}

@Composable private fun AnimatedContentScope.orderDetailRoute(vm: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
    // chatMode lets "admin" through here, but ChatStartRoute accepts only buyer and seller, so an
    // admin starts this chat on the buyer side.
    OrderDetailProScreen(vm, id, { nav.popBackStack() }, { orderId, title ->
        nav.navigate("chat/start/${chatMode(vm)}/order/$orderId?title=${Uri.encode(title)}")
    })
}

@Composable private fun AnimatedContentScope.addressesRoute(vm: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    // Add opens address/0, and editing passes the chosen address id.
    AddressesScreen(vm, { nav.popBackStack() }, { nav.navigate("address/0") }, { nav.navigate("address/$it") })
}

// Navigation destinations for the address editing, wishlist, profile, sessions, wallet,
// notifications and welcome tips screens.
// Each destination reads its route arguments and builds the callbacks that the screen needs.

@Composable
private fun AddressEditDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Back and completion both pop, returning to whichever screen opened the editor, the address
    // list or checkout.
    AddressEditScreen(
        model = model,
        addressId = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L,
        onBack = { nav.popBackStack() },
        onDone = { nav.popBackStack() }
    )
}

@Composable
private fun WishlistDestination(
    model: AppViewModel,
    nav: NavHostController,
    scope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry
) {
    WishlistScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onProductClick = { id -> nav.navigate("product/$id") }
    )
}

@Composable
private fun ProfileDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ProfileScreen(
        model = model,
        onBack = { nav.popBackStack() }
    )
}

@Composable
private fun SessionsDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SessionsScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onLoggedOut = {
            // Reset the whole nav stack so the user lands on Login.
            nav.navigate("login") { popUpTo(0) }
        }
    )
}

@Composable
private fun WalletProDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Top-up and withdraw open the request screen with 0 in the id slot, while onRequestSubmitted
    // fills in its own type and id.
    WalletProScreen(
        model = model,
        onBack = { nav.popBackStack() },
        onTopUp = { nav.navigate("wallet/request/topup/0") },
        onWithdraw = { nav.navigate("wallet/request/withdraw/0") },
        onRequestSubmitted = { type, id -> nav.navigate("wallet/request/$type/$id") }
    )
}

@Composable
private fun WalletRequestDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // A missing type defaults to "topup". The id segment is handed on as initialAmount, and
    // non-numeric text becomes 0.
    val type   = entry.arguments?.getString("type") ?: "topup"
    val amount = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L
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
private fun NotificationsProDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    NotificationsProScreen(
        model = model,
        onBack = { nav.popBackStack() }
    )
}

@Composable
private fun WelcomeTipsDestination(model: AppViewModel, nav: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // When reached from the More menu, skipping is turned off and both callbacks only pop back,
    // unlike the first-launch tips in PhumiAppContent, which call the model.
    WelcomeTipsScreen(
        model = model,
        onDone = { nav.popBackStack() },
        onSkip = { nav.popBackStack() },
        allowSkip = false
    )
}

/**
 * Builds its own view model, controller and graph of camel-case routes. Every destination draws
 * its screen only through RequireSignIn, and most use the shared fade transitions.
 */
@Composable
fun PhumiApp() {
    val model: AppViewModel = viewModel()
    val controller = rememberNavController()

    // Start destination, decided once: a stored session opens the buyer home, anything else starts
    // on the splash.
    val startRoute = remember {
        when {
            // hasToken is consulted only on the first composition because of remember, so a token
            // stored later does not change the start.
            model.repository.hasToken() -> "buyerHome"
            else -> "splash"
        }
    }


    NavHost(navController = controller, startDestination = startRoute) {
        // The id arrives as a string and is parsed with toLongOrNull, so a missing or non-numeric
        // id opens the editor with 0.
        composable(
            "sellerProductEdit/{id}",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) { e ->
            val id = e.arguments?.getString("id")?.toLongOrNull() ?: 0L
            RequireSignIn(model) {
                SellerProductEditScreen(model, id, { controller.popBackStack() }, { controller.popBackStack() })
            }
        }
        composable("sellerOrders") {
            RequireSignIn(model) {
                SellerOrdersScreen(model, { controller.popBackStack() }, { id -> controller.navigate("order/$id") })
            }
        }
        composable(
            "sellerStorePro",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) {
            RequireSignIn(model) {
                SellerStoreProScreen(model, { controller.popBackStack() })
            }
        }
        composable("adminDashboardPro") {
            RequireSignIn(model) {
                // This dashboard receives only a navigate callback, which takes the full route
                // string it hands back.
                AdminDashboardProScreen(model, { route -> controller.navigate(route) })
            }
        }
        composable("adminOrders") {
            RequireSignIn(model) {
                AdminOrdersScreen(model, { id -> controller.navigate("order/$id") })
            }
        }
        composable("adminProducts") {
            RequireSignIn(model) {
                AdminProductsProScreen(model, { id -> controller.navigate("product/$id") })
            }
        }
        composable(
            "notificationsPro",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) {
            RequireSignIn(model) {
                NotificationsProScreen(model, { controller.popBackStack() })
            }
        }
        composable(
            "adminAnalytics",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) {
            RequireSignIn(model) {
                AdminAnalyticsScreen(model, { controller.popBackStack() })
            }
        }
        // mode is used as given and defaults to buyer only when absent. A conversation opens
        // chat/{mode}/{id}, and the new-question action opens a support chat with entity id 0,
        // titled with the encoded text returned by model.tr.
        composable(
            "chat/{mode}",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) { entry ->
            val mode = entry.arguments?.getString("mode") ?: "buyer"
            RequireSignIn(model) {
                ChatConversationsScreen(
                    model,
                    mode,
                    null,
                    { id -> controller.navigate("chat/$mode/$id") },
                    {
                        controller.navigate(
                            "chat/start/" + mode + "/support/0?title=" +
                                Uri.encode(model.tr("\u179f\u17c6\u178e\u17bd\u179a\u1790\u17d2\u1798\u17b8", "New question"))
                        )
                    }
                )
            }
        }
        composable(
            "chat/{mode}/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) { entry ->
            // Unknown modes fall back to the buyer view.
            val mode = entry.arguments?.getString("mode")
                ?.takeIf { listOf("buyer", "seller", "admin").contains(it) } ?: "buyer"
            val id = entry.arguments?.getLong("id") ?: 0L
            RequireSignIn(model) {
                ChatThreadScreen(model, id, mode, { controller.popBackStack() })
            }
        }
    }

}

/**
 * Reads the start arguments. A missing entityType becomes "support" and a missing entityId becomes
 * 0, which are the values the new-question actions send.
 */
@Composable
private fun AnimatedContentScope.ChatStartRoute(model: AppViewModel, controller: NavHostController, entry: NavBackStackEntry) {
    // Unknown modes fall back to the buyer side
    val mode = entry.arguments?.getString("mode")?.takeIf { it in listOf("buyer", "seller") } ?: "buyer"
    val entityType = entry.arguments?.getString("entityType") ?: "support"
    val entityId = entry.arguments?.getLong("entityId") ?: 0L
    // orEmpty covers a title that is absent from the bundle, on top of the graph's "" default.
    val title = entry.arguments?.getString("title").orEmpty()
    // popUpTo receives the full route pattern under which the graph registered this destination.
    // Conversation 31 in seller mode therefore replaces this screen with chat/seller/31.
    ChatStartScreen(
        model = model,
        mode = mode,
        entityType = entityType,
        entityId = entityId,
        fallbackTitle = title,
        onBack = controller::popBackStack,
        // The start screen is replaced by the opened conversation
        onOpen = { conversationId -> controller.navigate("chat/$mode/$conversationId") { popUpTo("chat/start/{mode}/{entityType}/{entityId}?title={title}") { inclusive = true } } },
    )
}

/**
 * Wraps a shell's content in pull-to-refresh, with a refreshing flag remembered per body. The
 * Scaffold padding is applied to the inner Box so the content clears the bottom bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RefreshableShellBody(model: AppViewModel, values: PaddingValues, content: @Composable () -> Unit) {
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The indicator is switched off from a coroutine launched on the remembered scope, which is
    // scheduled, not run inline. It does not wait for any result of requestManualRefresh.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            refreshing = true
            model.requestManualRefresh()
            scope.launch { refreshing = false }
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        Surface(Modifier.fillMaxSize()) { Box(Modifier.padding(values), content = { content() }) }
    }
}

/**
 * The bar shows notification, chat and cart counts from the model. launchSingleTop keeps a second
 * copy off the stack when the tab for the top destination is tapped again.
 */
@Composable
private fun BuyerShell(model: AppViewModel, controller: NavHostController, route: String?, content: @Composable () -> Unit) {
    Scaffold(bottomBar = {
        BuyerBottomBar(
            route = route,
            unreadNotifications = model.unreadNotifications,
            unreadChat = model.unreadChat,
            cartCount = model.cartCount,
            onNavigate = { navigate -> controller.navigate(navigate) { launchSingleTop = true } },
            tr = model::tr,
        )
    }) { values ->
        RefreshableShellBody(model, values, content)
    }
}

/**
 * Works like BuyerShell but without a cart count; current names the item the bar treats as active.
 */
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
                tr = model::tr,
            )
        },
    ) { padding -> RefreshableShellBody(model, padding, content) }
}

/**
 * Works like SellerShell, with the admin bar and the same single-top navigation and refreshable
 * body.
 */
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
                tr = model::tr,
            )
        },
    ) { padding -> RefreshableShellBody(model, padding, content) }
}

// Reads the current value of a string state.
private fun readStateString(state: State<String>): String = state.value

// Reads the current back stack entry from its state.
private fun readStateEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? = state.value

/**
 * Any workspace value other than "admin" or "seller" maps to "buyer".
 */
private fun chatMode(vm: AppViewModel): String = when (vm.workspace) {
    "admin" -> "admin"
    "seller" -> "seller"
    else -> "buyer"
}

// maps a push action URL (web path shared across persona) to an in-app
// shell route. unknown paths yield null.
fun routeForActionUrl(actionUrl: String): String? {
    // Uri.parse yields the path without scheme, host or query. If that throws or gives no path,
    // the raw string is cut at '?' instead. Trailing slashes are dropped, so "/account/orders/"
    // matches "/account/orders".
    val path = runCatching { Uri.parse(actionUrl).path }.getOrNull()
        ?.trimEnd('/')
        ?: actionUrl.substringBefore('?').trimEnd('/')
    // Empty pieces are filtered out, so "/account/orders/42" splits into ["account", "orders",
    // "42"].
    val segments = path.trim('/').split('/').filter { it.isNotBlank() }
    // Order matters. Exact and numeric cases come before the prefix fallbacks; "/seller/chat/9"
    // must reach its numeric case before startsWith("/seller") would turn it into seller/home.
    return when {
        // "/account/orders/42" gives "order/42". "/account/orders/abc" fails the number test,
        // matches no later case and yields null.
        path == "/account/orders" -> "orders"
        segments.size >= 3 && segments[0] == "account" && segments[1] == "orders" &&
            segments[2].toLongOrNull() != null -> "order/" + segments[2]
        path.startsWith("/account/wallet") -> "wallet"
        path.startsWith("/account/notifications") -> "notifications"
        path.startsWith("/account/addresses") -> "addresses"
        path.startsWith("/account/wishlist") -> "wishlist"
        // Both the bare "/account" and anything under "/account/profile" open the profile.
        path.startsWith("/account/profile") || path == "/account" -> "profile"
        // Only the exact "/seller/orders" opens seller orders; "/seller/orders/5" falls through to
        // seller/home.
        path == "/seller/orders" -> "seller/orders"
        path.startsWith("/seller/products") -> "seller/products"
        path.startsWith("/seller/store") -> "seller/store"
        segments.size >= 3 && segments[0] == "seller" && segments[1] == "chat" &&
            segments[2].toLongOrNull() != null -> "chat/seller/" + segments[2]
        path == "/seller/chat" -> "chat/seller"
        path.startsWith("/seller") -> "seller/home"
        path.startsWith("/admin/products") -> "admin/products"
        path.startsWith("/admin/stores") -> "admin/stores"
        // Web path names differ from route names here: delivery-providers maps to
        // admin/delivery-companies, and chat/faqs maps to admin/smart-answers.
        path.startsWith("/admin/delivery-providers") -> "admin/delivery-companies"
        path.startsWith("/admin/news") -> "admin/news"
        path.startsWith("/admin/reviews") -> "admin/reviews"
        path.startsWith("/admin/chat/faqs") -> "admin/smart-answers"
        path.startsWith("/admin/market-prices") -> "admin/market-prices"
        path.startsWith("/admin/telegram") -> "admin/telegram"
        path.startsWith("/admin/users") -> "admin/users"
        // This is a prefix match, so "/admin/orders/5" opens the admin list, not a single order.
        path.startsWith("/admin/orders") -> "admin/orders"
        segments.size >= 3 && segments[0] == "admin" && segments[1] == "chat" &&
            segments[2].toLongOrNull() != null -> "chat/admin/" + segments[2]
        path == "/admin/chat" -> "chat/admin"
        // Any other admin path, including "/admin" itself, opens the admin home.
        path.startsWith("/admin") -> "admin/home"
        // Public paths: "/products/15" gives "product/15", "/stores/3" gives "store/3", and
        // "/chat/8" gives "chat/buyer/8". "/" trims to an empty path and yields null.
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

@Composable
private fun sellerOrdersBody(model: AppViewModel, nav: NavHostController) {
    SellerOrdersScreen(model, { nav.popBackStack() }, { id -> nav.navigate("order/$id") })
}

@Composable
private fun AnimatedContentScope.sellerStoreRoute(model: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    SellerStoreProScreen(model, { nav.popBackStack() })
}

@Composable
private fun adminHomeBody(model: AppViewModel, nav: NavHostController) {
    // The dashboard hands back full route strings of the admin graph; the form with the manager
    // menu is the one shown.
    AdminDashboardProScreen(model, { nav.popBackStack() }, { route -> nav.navigate(route) })
}

/**
 * The orders list and error are remembered here and handed to both loadAdminOrders and
 * adminOrdersContent, so loading and display share the same state.
 */
@Composable
private fun adminOrdersBody(model: AppViewModel, nav: NavHostController) {
    // The form whose cards change an order's status and payment is the one shown; a card opens
    // its order.
    val orders = remember { mutableStateOf<List<Order>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The load runs on entry and again each time realtimeRevision changes, on the scope remembered
    // above.
    LaunchedEffect(model.realtimeRevision) { loadAdminOrders(scope, model, orders, error) }
    // A card tap pushes the shared order/{id} detail route, and the Scaffold padding is passed to
    // the content.
    Scaffold(topBar = { adminOrdersTopBar(model) }) { pad -> adminOrdersContent(model, { id -> nav.navigate("order/$id") }, scope, error, orders, pad) }
}

@Composable
private fun adminProductsBody(model: AppViewModel, nav: NavHostController) {
    // A product tap opens the shared product/{id} detail route.
    AdminProductsProScreen(model, { id -> nav.navigate("product/$id") })
}

@Composable
private fun adminNotificationsBody(model: AppViewModel, nav: NavHostController) {
    // The admin notifications tab reuses the shared notifications screen, with back popping the
    // stack.
    NotificationsProScreen(model, { nav.popBackStack() })
}

@Composable
private fun AnimatedContentScope.adminAnalyticsRoute(model: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    AdminAnalyticsScreen(model, { nav.popBackStack() })
}

@Composable
private fun chatBody(model: AppViewModel, mode: String, nav: NavHostController) {
    // A conversation opens chat/{mode}/{id}. The new-question action opens a support chat with
    // entity id 0, titled with the encoded text returned by model.tr.
    ChatConversationsScreen(
        model,
        mode,
        null,
        { id -> nav.navigate("chat/$mode/$id") },
        { nav.navigate("chat/start/$mode/support/0?title=" + Uri.encode(model.tr("សំណួរថ្មី", "New question"))) }
    )
}

@Composable
private fun AnimatedContentScope.chatRoute(model: AppViewModel, nav: NavHostController, entry: NavBackStackEntry) {
    // Only the three known modes are kept; anything else opens the thread on the buyer side.
    val mode = entry.arguments?.getString("mode")?.takeIf { it in listOf("buyer", "seller", "admin") } ?: "buyer"
    // The id is declared LongType in the graph, so getLong reads it directly and defaults to 0.
    ChatThreadScreen(model, entry.arguments?.getLong("id") ?: 0L, mode, { nav.popBackStack() })
}

/**
 * The user is checked on every recomposition, so the content disappears as soon as user becomes
 * null and returns once it is set. No redirect happens here.
 */
@Composable
fun RequireSignIn(model: AppViewModel, content: @Composable () -> Unit) {
    // Nothing of a signed-in screen is drawn without a user.
    if (model.user != null) content()
}

/**
 * All four transitions are the same 220 ms fade, so push and pop look alike. The second graph
 * passes them to most of its destinations.
 */
val phumiEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { fadeIn(tween(220)) }
val phumiExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { fadeOut(tween(220)) }
val phumiPopEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { fadeIn(tween(220)) }
val phumiPopExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { fadeOut(tween(220)) }
