/*
 * Moves a signed-in user off the login or register screen to their workspace's home route, using
 * buyer for any other workspace value.
 */
package com.ixvaza.app.ui

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvaza.app.AppViewModel

internal suspend fun redirectAuthenticatedUser(vm: AppViewModel, nav: NavHostController, currentBackStackEntry: androidx.compose.runtime.State<NavBackStackEntry?>) {
    val route = currentBackStackEntry.value?.destination?.route
    if (vm.user != null && (route == "login" || route == "register")) {
        val target = when (vm.workspace) {
            "seller" -> "seller/home"
            "admin" -> "admin/home"
            else -> "buyer/home"
        }
        // Popping login inclusively stops Back from returning to it.
        nav.navigate(target) { popUpTo("login") { inclusive = true }; launchSingleTop = true }
    }
}
