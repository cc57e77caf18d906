package com.ixvaza.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The backend is up before the activity (and its view model) starts.
    @get:Rule val rules: TestRule = RuleChain.outerRule { base, _ -> TestBackend.fresh(); base }.around(compose)

    @Test
    fun firstLaunchShowsBrandedSplashThenWelcomeTips() {
        compose.onNodeWithText("ផ្សារបៃតង").assertExists()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("ទិញ និងលក់ក្នុង App តែមួយ").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("រំលង").assertExists()
    }
}
