package com.ixvaza.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.components.BuyerBottomBar
import com.ixvaza.app.ui.screens.ChatStartScreen
import kotlinx.coroutines.launch

@Composable
private fun AnimatedContentScope.ChatStartRoute(model: AppViewModel, controller: NavHostController, entry: NavBackStackEntry) {
    // Unknown modes fall back to the buyer side
    val mode = entry.arguments?.getString("mode")?.takeIf { it in listOf("buyer", "seller") } ?: "buyer"
    // A missing entity type opens a support chat.
    val entityType = entry.arguments?.getString("entityType") ?: "support"
    // Bundle.getLong returns 0 for a missing key, so 0L also results when arguments exist but lack
    // entityId.
    val entityId = entry.arguments?.getLong("entityId") ?: 0L
    // A missing title becomes an empty string, passed on as the fallback title.
    val title = entry.arguments?.getString("title").orEmpty()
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RefreshableShellBody(model: AppViewModel, values: PaddingValues, content: @Composable () -> Unit) {
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The indicator clears as soon as the launched coroutine runs, not when the refresh finishes,
    // because requestManualRefresh is not awaited.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            refreshing = true
            model.requestManualRefresh()
            scope.launch { refreshing = false }
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The Surface fills the whole area while the Scaffold padding applies only to the content,
        // keeping it clear of the bottom bar.
        Surface(Modifier.fillMaxSize()) { Box(Modifier.padding(values), content = { content() }) }
    }
}

@Composable
private fun BuyerShell(model: AppViewModel, controller: NavHostController, route: String?, content: @Composable () -> Unit) {
    // launchSingleTop keeps a repeated tap on the current tab from stacking a second copy of that
    // destination.
    Scaffold(bottomBar = {
        BuyerBottomBar(
            route = route,
            unreadNotifications = model.unreadNotifications,
            unreadChat = model.unreadChat,
            cartCount = model.cartCount,
            onNavigate = { navigate -> controller.navigate(navigate) { launchSingleTop = true } },
        )
    }) { values ->
        RefreshableShellBody(model, values, content)
    }
}
