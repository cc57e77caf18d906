package com.ixvaza.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.data.WalletAdminUpdateRequest
import com.ixvaza.app.model.WalletRequest
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountPagesTest {
    /**
     * An empty compose rule starts no activity of its own; launchApp starts the app in each test.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    /**
     * Waits for the tab label before tapping it, because the tab is not there until the app has
     * finished starting.
     */
    private fun openFromMore(row: String) {
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow(row)
    }

    @Test
    fun profileSavesContactDetailsLocationAndVisibility() {
        val app = compose.launchApp("buyer@market.example")
        openFromMore("ព័ត៌មានផ្ទាល់ខ្លួន")
        compose.waitForText("Sok Buyer")
        compose.type("ឈ្មោះ", "Sok Dara")
        compose.type("អាសយដ្ឋានទំនាក់ទំនង", "Street 6")
        // The picker click sits inside the await condition, so it is repeated until the province
        // option list has at least one សៀមរាប node to tap.
        compose.await { compose.clickText("ជ្រើសខេត្ត/រាជធានី"); compose.onAllNodesWithText("សៀមរាប").fetchSemanticsNodes().isNotEmpty() }
        compose.clickText("សៀមរាប")
        compose.clickRow("សាធារណៈ")
        compose.clickRow("រក្សាទុក")
        compose.await { app.vm().user?.name == "Sok Dara" }
        // User 1 is the signed-in buyer; the row labelled សាធារណៈ is stored as the visibility
        // value "public".
        assertEquals(listOf("Street 6", "សៀមរាប", "public"), TestBackend.current.users.first { it.id == 1L }.let { listOf(it.contact_address, it.contact_province, it.location_visibility) })
    }

    @Test
    fun walletTopUpShowsWhomToPayThenTakesEvidence() {
        val app = compose.launchApp("buyer@market.example")
        openFromMore("កាបូប")
        compose.waitForText("50,000 ៛")
        compose.clickText("បញ្ចូលប្រាក់")
        compose.waitForText("KHQR")
        // 500 is below the backend's range of 1000 to 5,000,000, so the request is refused with
        // HTTP 422 and that message is shown; 20000 then passes.
        compose.type("ចំនួនទឹកប្រាក់", "500")
        compose.clickRow("ផ្ញើសំណើ")
        compose.waitForText("HTTP 422 Amount must be from 1000 to 5000000")
        compose.type("ចំនួនទឹកប្រាក់", "20000")
        compose.clickRow("ផ្ញើសំណើ")
        compose.waitForText("KHQR · Market Bank")
        // Once a request is accepted, the earlier 422 message must be cleared from the screen.
        compose.gone("HTTP 422 Amount must be from 1000 to 5000000")
        compose.type("លេខយោងផ្ទេរប្រាក់", "TX-1")
        compose.clickRow("ផ្ញើភស្តុតាង")
        // Sending the evidence returns to the wallet route, where the new request is listed with
        // its number and amount.
        compose.await { app.vm().currentRoute == "wallet" }
        compose.waitForText("WR-00001 · 20,000 ៛")
        assertEquals("TX-1", TestBackend.current.walletRequests.single().payment_reference)
    }

    @Test
    fun notificationTapMarksReadAndOpensItsPageThenAllAreMarkedRead() {
        val app = compose.launchApp("buyer@market.example")
        val backend = TestBackend.current
        // Seeds a pending top-up for user 1 under the backend's lock, so the approval below has a
        // request to act on.
        synchronized(backend) { backend.walletRequests += WalletRequest(1, "WR-00001", "topup", 20_000.0, payment_method = "khqr", user_id = 1, user_name = "Sok Buyer") }
        // An admin approves the top-up through the stand-in's API, which notifies the buyer.
        val admin = synchronized(backend) { backend.issueToken(backend.users.first { it.id == 3L }) }
        (URL(backend.baseUrl + "admin/wallet-requests/1").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $admin")
            outputStream.use { it.write(backend.gson.toJson(WalletAdminUpdateRequest("approved")).toByteArray()) }
            // The approval must succeed before the UI is checked, since it is what creates the
            // buyer's new notification.
            assertEquals(200, responseCode)
        }
        openFromMore("ការជូនដំណឹង")
        compose.waitForText("សំណើ WR-00001៖ approved")
        // The buyer starts with 2 unread notifications, and the approval adds a third, so three
        // ថ្មី markers show.
        compose.onAllNodesWithText("ថ្មី").assertCountEquals(3)
        compose.clickText("សំណើ WR-00001៖ approved")
        compose.await { app.vm().currentRoute == "wallet" }
        // The badge follows on the next poll; a poll running at the tap drops the refresh.
        compose.await { backend.unreadNotifications(1L) == 2 }
        // Back from the wallet page lands on the notifications list again.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("អានទាំងអស់")
        // Only the tapped notification was marked read, so 2 of the 3 markers remain.
        compose.onAllNodesWithText("ថ្មី").assertCountEquals(2)
        compose.clickText("អានទាំងអស់")
        compose.await { compose.onAllNodesWithText("ថ្មី").fetchSemanticsNodes().isEmpty() }
        // Reading all is checked in the backend too, not only on screen.
        assertEquals(0, TestBackend.current.unreadNotifications(1L))
    }

    @Test
    fun moreEntriesOpenTheirPagesWithTheUnreadBadge() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        // The badge shows user 1's 2 unread notifications.
        compose.waitForText("2")
        // Each pair is a row label and the route it must open; chat/{mode} is the route pattern,
        // not a filled-in path.
        listOf("ព័ត៌មានផ្ទាល់ខ្លួន" to "profile", "ការបញ្ជាទិញ" to "orders", "សារ" to "chat/{mode}", "អាសយដ្ឋានដឹកជញ្ជូន + GPS" to "addresses", "ចំណូលចិត្ត" to "wishlist",
            "ហាង" to "stores", "កាបូប" to "wallet", "ការជូនដំណឹង" to "notifications", "ឧបករណ៍ និង Session" to "sessions", "ការណែនាំប្រើ App" to "welcome").forEach { (row, route) ->
            compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(row))
            // When several clickable nodes carry the label, the last one is tapped.
            compose.onAllNodes(hasText(row) and hasClickAction()).let { nodes -> nodes[nodes.fetchSemanticsNodes().size - 1] }.performClick()
            compose.await { app.vm().currentRoute == route }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Each round must return to the more route before the next row is looked up.
            compose.await { app.vm().currentRoute == "more" }
        }
    }
}
