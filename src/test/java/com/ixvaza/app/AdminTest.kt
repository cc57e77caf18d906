package com.ixvaza.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AdminTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun dashboardShowsTotalsAndEveryManagerEntryOpensItsRoute() {
        val app = compose.launchApp("admin@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickText("Admin")
        compose.await { app.vm().currentRoute == "admin/home" }
        compose.waitForText("អ្នកប្រើ")
        compose.waitForText("4")
        listOf("គ្រប់គ្រង Order" to "admin/orders", "គ្រប់គ្រងហាង" to "admin/stores", "គ្រប់គ្រងអ្នកប្រើ" to "admin/users", "ប្រភេទផលិតផល" to "admin/categories",
            "សំណើ Wallet" to "admin/wallet-requests", "វិភាគ" to "admin/analytics", "គ្រប់គ្រង Telegram Bot" to "admin/telegram").forEach { (entry, route) ->
            // Once the screen it came back from has faded out, the menu is the only list.
            compose.await { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 }
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(entry))
            // The card takes the tap; its list item keeps the label in a node of its own.
            compose.onNode(hasText(entry)).performClick()
            compose.await { app.vm().currentRoute == route }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.await { app.vm().currentRoute == "admin/home" }
        }
    }

    @Test
    fun usersChangeStatusAndASuspendedOneIsSignedOut() {
        val app = compose.launchApp("admin@market.example")
        val backend = TestBackend.current
        backend.issueToken(backend.users.first { it.id == 1L })
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickText("Admin")
        compose.await { app.vm().currentRoute == "admin/home" }
        compose.await { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("គ្រប់គ្រងអ្នកប្រើ"))
        compose.onNode(hasText("គ្រប់គ្រងអ្នកប្រើ")).performClick()
        compose.waitForText("Sok Buyer")
        compose.onAllNodes(hasText("ផ្អាក"))[0].performClick()
        compose.await { backend.users.first { it.id == 1L }.status == "suspended" }
        compose.waitForText("អនុម័ត")
        assertTrue(backend.tokens.values.none { it == 1L })
    }
}
