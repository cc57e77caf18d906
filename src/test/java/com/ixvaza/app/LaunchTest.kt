/*
 * Covers app start and the services running behind every screen. That includes the branded splash
 * and welcome tips, login on a failed start, the branding cache and pull to refresh, language and
 * workspace switching, realtime polling on a timer and on RealtimeSignal, action URLs from
 * intents, and push device registration. Polling is observed through TestBackend.current.polls,
 * one map of request parameters per poll, so the tests can check the cursor and workspace each
 * poll sent. Timed polling is driven by idling Robolectric's main looper, not by waiting.
 */
package com.ixvaza.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.data.BrandingStore
import com.ixvaza.app.data.FeatureFlags
import com.ixvaza.app.data.TokenStore
import com.ixvaza.app.realtime.NavigationSignal
import com.ixvaza.app.realtime.RealtimeSignal
import com.ixvaza.app.realtime.RealtimeStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LaunchTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun firstLaunchShowsBrandedSplashThenWelcomeTipsThenLogin() {
        // welcomeDone = false launches as a first run, with no account signed in.
        compose.launchApp(welcomeDone = false)
        compose.waitForText("ផ្សារបៃតង")
        compose.waitForText("ទិញ និងលក់ក្នុង App តែមួយ")
        compose.clickText("រំលង")
        compose.waitForText("ចូលគណនី")
    }

    @Test
    fun aStartWithoutNetworkShowsLoginAndKeepsTheStoredSession() {
        compose.launchApp("buyer@market.example", offline = true)
        compose.waitForText("ចូលគណនី")
        // The start failed, yet the saved session token is still there.
        assertNotNull(TokenStore(context).token())
    }

    @Test
    fun welcomeTipsOpenAgainFromMore() {
        compose.launchApp("buyer@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow("ការណែនាំប្រើ App")
        // Three Next steps reach the last tip, which has no Skip button.
        repeat(3) { compose.waitForText("បន្ទាប់"); compose.clickText("បន្ទាប់") }
        compose.onAllNodesWithText("រំលង").assertCountEquals(0)
        compose.clickText("ចាប់ផ្តើមប្រើប្រាស់")
        compose.waitForText("គណនី")
    }

    @Test
    fun brandingIsCachedAndPullToRefreshFetchesItAgain() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ច្រើនទៀត")
        assertEquals("ផ្សារបៃតង", BrandingStore(context).load().site_name)
        // The served config changes after the first fetch was cached, so only a refetch can pick
        // it up.
        TestBackend.current.config = TestBackend.current.config.copy(site_name = "ផ្សារថ្មី", primary_color = "#AA3300")
        compose.clickText("ច្រើនទៀត")
        // Swiping down on the More screen's scroll container triggers the refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.await { BrandingStore(context).load().site_name == "ផ្សារថ្មី" }
        // The new color reaches the view model's config too, not only the branding store.
        assertEquals("#AA3300", app.vm().appConfig.primary_color)
    }

    @Test
    fun languageToggleOnMoreChangesScreensAndBottomBar() {
        compose.launchApp("buyer@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        // This row switches the app's language. The checks below look for English labels on More
        // and on Home.
        compose.clickRow("English")
        compose.waitForText("Account")
        compose.onNodeWithText("Profile").assertExists()
        compose.clickText("Home")
        compose.waitForText("Featured products")
        compose.onNodeWithText("ខ្មែរ").assertDoesNotExist()
    }

    @Test
    fun workspaceChipsOfferOnlyHeldModesAndSwitchTheBottomBar() {
        val app = compose.launchApp("seller@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        // The seller's one unread notification badges the Notifications row.
        compose.waitForText("1")
        // The seller holds no admin role, so no Admin chip is offered.
        compose.onAllNodesWithText("Admin").assertCountEquals(0)
        // Choosing the store chip swaps the bottom bar, whose orders tab then opens seller/orders.
        compose.clickText("ហាង")
        compose.waitForText("ផ្ទាំងហាង")
        assertEquals("seller", app.vm().workspace)
        compose.clickText("ការបញ្ជាទិញ")
        compose.await { app.vm().currentRoute == "seller/orders" }
    }

    @Test
    fun realtimePollsEveryFifteenSecondsAndOnSignal() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        // The unread count badges the Notifications row (the tab's icon badge is not in semantics).
        compose.waitForText("2")
        assertEquals(50000.0, app.vm().walletBalance, 0.0)
        val backend = TestBackend.current
        backend.notify(1, "ថ្មី", "New")
        // Both changes come after the first poll, so they can only show up through later polls.
        backend.features = FeatureFlags(wallet = false)
        // Advancing the main looper by 16 seconds passes one 15-second poll interval. That poll
        // brings the count from 2 to 3 and turns the wallet flag off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        compose.waitForText("3")
        assertFalse(app.vm().features.wallet)
        val revision = app.vm().realtimeRevision
        backend.notify(1, "ថ្មី", "New")
        // A signal triggers a poll at once, without advancing time, taking the count to 4.
        RealtimeSignal.emit()
        compose.waitForText("4")
        assertTrue(app.vm().realtimeRevision > revision)
        // Each poll continues from the cursor the one before returned.
        assertEquals(backend.polls[backend.polls.size - 2]["cursor"]?.toLong()?.plus(1), backend.polls.last()["cursor"]?.toLong())
    }

    @Test
    fun savedCursorIsReusedOnlyForTheSameUserAndWorkspace() {
        // Saves state for the buyer workspace before the seller signs in.
        RealtimeStore(context).save(7, 0, listOf(5), emptyList(), 99, "buyer")
        val app = compose.launchApp("seller@market.example")
        val polls = TestBackend.current.polls
        compose.await { polls.isNotEmpty() }
        // The seller's first poll ignores that saved state: it sends no cursor and an empty
        // pending_order_ids.
        assertNull(polls.first()["cursor"])
        assertEquals("", polls.first()["pending_order_ids"])
        compose.waitForText("ច្រើនទៀត")
        // Switching workspace starts polling afresh, so the next poll sends no cursor and the
        // seller workspace.
        app.vm().switchWorkspace("seller")
        val count = polls.size
        RealtimeSignal.emit()
        compose.await { polls.size > count }
        assertEquals(listOf(null, "seller"), polls.last().let { listOf(it["cursor"], it["workspace"]) })
        // Signals that come while a poll is running are dropped, so this one is repeated.
        compose.await { RealtimeSignal.emit(); polls.size > count + 1 }
        // The poll after that continues from the cursor the previous one returned, here 0.
        assertEquals("0", polls.last()["cursor"])
    }

    @Test
    fun actionUrlWaitsForSignInThenOpensItsRouteAndUnknownOnesAreDropped() {
        // The action URL arrives while signed out and is held until login.
        val app = compose.launchApp(actionUrl = "/account/orders")
        compose.waitForText("ចូលគណនី")
        app.vm().login("buyer@market.example", "buyer123") {}
        // /account/orders maps to the orders route.
        compose.await { app.vm().currentRoute == "orders" }
        app.newIntent(Intent().putExtra("action_url", "/blog/post"))
        compose.waitForIdle()
        // An unknown path is consumed: the pending URL is cleared and the current route stays
        // orders.
        assertNull(NavigationSignal.actionUrl.value)
        assertEquals("orders", app.vm().currentRoute)
    }

    @Test
    fun sellerActionUrlFromNewIntentSwitchesWorkspace() {
        val app = compose.launchApp("seller@market.example")
        compose.waitForText("ច្រើនទៀត")
        // A seller path switches the workspace as well as navigating.
        app.newIntent(Intent().putExtra("action_url", "/seller/orders"))
        compose.await { app.vm().currentRoute == "seller/orders" }
        assertEquals("seller", app.vm().workspace)
    }

    @Test
    fun pushDeviceIsRegisteredAfterSignInAndUnregisteredAtLogout() {
        compose.launchApp("buyer@market.example")
        val devices = TestBackend.current.devices
        compose.await { devices[1L].orEmpty().isNotEmpty() }
        // User 1's registered set holds exactly the push token kept in TokenStore.
        assertEquals(setOf(TokenStore(context).pushToken()), devices[1L])
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow("ចាកចេញពីគណនី")
        compose.waitForText("ចូលគណនី")
        // Logging out removes the device again.
        assertTrue(devices[1L].orEmpty().isEmpty())
    }
}
