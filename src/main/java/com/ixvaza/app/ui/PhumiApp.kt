package com.ixvaza.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvaza.app.AppScreen
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.theme.PhumiTheme

/**
 * Root composable that passes one shared view model to every screen, so state set on one screen is
 * seen by the next.
 */
@Composable
fun PhumiApp(model: AppViewModel = viewModel()) {
    val config = model.appConfig
    // The brand colour comes from the loaded app config, so it applies to every screen inside the
    // theme.
    PhumiTheme(
        primaryBrand = config.primary_color
    ) {
        // Switching screens is driven only by currentScreen; changing it crossfades the old and
        // new screen over 500 ms.
        AnimatedContent(targetState = model.currentScreen, transitionSpec = {
            if (targetState == AppScreen.MAIN) {
                fadeIn(tween(500)) togetherWith fadeOut(tween(500))
            } else {
                fadeIn(tween(500)) togetherWith fadeOut(tween(500))
            }
        }, label = "MainNavigation") { screen ->
            when(screen) {
                AppScreen.LOGIN -> LoginScreen(model)
                AppScreen.REGISTER -> RegisterScreen(model)
                AppScreen.FORGOT_PASSWORD -> ForgotPasswordScreen(model)
                AppScreen.HOME -> DashboardScreen(model)
                AppScreen.CHAT -> StudyBuddyScreen(model)
                AppScreen.PROFILE -> EditProfileScreen(model)
                AppScreen.CHANGE_PASSWORD -> ChangePasswordScreen(model)
                AppScreen.LEVELS -> LevelSelectionScreen(model)
            }
        }
    }
}
