package com.ixvaza.app.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.screens.AdminAnalyticsScreen
import com.ixvaza.app.ui.screens.AdminDashboardProScreen
import com.ixvaza.app.ui.screens.AdminOrdersScreen
import com.ixvaza.app.ui.screens.AdminProductsProScreen
import com.ixvaza.app.ui.screens.ChatConversationsScreen
import com.ixvaza.app.ui.screens.ChatThreadScreen
import com.ixvaza.app.ui.screens.NotificationsProScreen
import com.ixvaza.app.ui.screens.SellerOrdersScreen
import com.ixvaza.app.ui.screens.SellerProductEditScreen
import com.ixvaza.app.ui.screens.SellerStoreProScreen

@Composable
fun PhumiApp() {
    // One view model instance is shared by every destination, so screens read and change the same
    // state.
    val model: AppViewModel = viewModel()
    val controller = rememberNavController()

    // Start destination, decided once: a recent remembered sign-in or a stored session opens the
    // buyer home, anything else starts on the splash.
    val startRoute = remember {
        val session = model.api.sessionStore
        // A remembered sign-in counts only inside its window, e.g. signed in 10 minutes ago with a
        // 30-day window passes, while a zero lastSignInAt never does.
        val recentSession = session.rememberMe && session.lastSignInAt > 0L &&
            (System.currentTimeMillis() - session.lastSignInAt) <= session.rememberMeWindowMs
        when {
            recentSession       -> "buyerHome"
            // Checked after the remembered sign-in, so a stored session reaches the buyer home
            // even with rememberMe off or an expired window.
            session.hasSession  -> "buyerHome"
            else                -> "splash"
        }
    }


    // Every route below is registered under this controller; a route string passed to navigate
    // only resolves if it matches one of these patterns.
    NavHost(navController = controller, startDestination = startRoute) {
        // A missing or non-numeric id becomes 0L and is still passed to the edit screen.
        composable(
            "sellerProductEdit/{id}",
            enterTransition = phumiEnter,
            exitTransition = phumiExit,
            popEnterTransition = phumiPopEnter,
            popExitTransition = phumiPopExit
        ) { e ->
            val id = e.arguments?.getString("id")?.toLongOrNull() ?: 0L
            // Every destination in this graph is wrapped in RequireSignIn, so no screen here
            // renders its content without passing that check.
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
                // The dashboard hands back full route strings, so whatever it passes must match a
                // pattern registered in this graph.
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
                        // The title is built from model.tr and then Uri.encode'd, so spaces and
                        // non-Latin text stay inside the title query value instead of breaking the
                        // route.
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
            // The id argument is declared as LongType, so it is read with getLong rather than
            // parsed from a string as in the product edit route.
            val id = entry.arguments?.getLong("id") ?: 0L
            RequireSignIn(model) {
                ChatThreadScreen(model, id, mode, { controller.popBackStack() })
            }
        }
    }

}
