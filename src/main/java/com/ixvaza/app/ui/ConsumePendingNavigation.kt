/*
 * Navigates to a pending action's route once a user is signed in, first picking the workspace from
 * the route prefix: "seller/x" selects seller.
 */
package com.ixvaza.app.ui

import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.realtime.NavigationSignal

internal suspend fun consumePendingNavigation(vm: AppViewModel, nav: NavHostController, pendingAction: androidx.compose.runtime.State<String?>) {
    val action = pendingAction.value ?: return
    // Returns without consuming the action, so it stays pending until sign-in.
    if (vm.user == null) return
    routeForActionUrl(action)?.let { route ->
        when {
            route.startsWith("seller/") -> vm.switchWorkspace("seller")
            route.startsWith("admin/") -> vm.switchWorkspace("admin")
            else -> vm.switchWorkspace("buyer")
        }
        nav.navigate(route) { launchSingleTop = true }
    }
    NavigationSignal.consumed(action)
}
