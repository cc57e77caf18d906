/*
 * Covers buyer and seller chat. It checks the conversations list with unread counts, a thread that
 * marks messages read, sends, and refreshes on RealtimeSignal, starting a conversation from a
 * product, and a seller's new question from the store workspace. sellerWrites puts the seller's
 * messages straight into the StandInBackend. The tests then wait for them on screen and check
 * unread counts both in the backend and in app.vm().
 */
package com.ixvaza.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.realtime.RealtimeSignal
import com.ixvaza.backend.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    /** The seller of product 1 writes to the buyer about it. */
    private fun sellerWrites(backend: StandInBackend, text: String): StandInBackend.Conversation {
        // Reusing the first conversation keeps every call in one thread, so a second message from
        // the seller adds to the same unread count.
        val conversation = backend.conversations.firstOrNull() ?: StandInBackend.Conversation(1, "ត្រកួន", 1, 2, "product", 1).also { backend.conversations += it }
        backend.post(conversation, "seller", backend.users.first { it.id == 2L }, text, "")
        return conversation
    }

    @Test
    fun conversationsListWithUnreadCounts() {
        val app = compose.launchApp("buyer@market.example")
        sellerWrites(TestBackend.current, "នៅមានស្តុក")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("សារ")
        compose.waitForText("នៅមានស្តុក")
        // The unread badge for the single message.
        compose.waitForText("1")
        assertEquals(1, app.vm().unreadChat)
    }

    @Test
    fun threadMarksReadSendsAndRefreshesNewMessages() {
        val app = compose.launchApp("buyer@market.example")
        val backend = TestBackend.current
        val conversation = sellerWrites(backend, "សួស្តី")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("សារ")
        compose.waitForText("សួស្តី")
        compose.clickText("ត្រកួន")
        compose.waitForText("Dara Seller")
        // Opening the thread marks the seller's message read for the buyer.
        compose.await { backend.unreadIn(conversation, "buyer") == 0 }
        compose.type("សរសេរសារ", "ទិញ 2 kg")
        compose.onNodeWithContentDescription("ផ្ញើ").performClick()
        // The sent message counts as one unread for the seller.
        compose.await { backend.unreadIn(conversation, "seller") == 1 }
        // The sent message shows in the thread once the draft is cleared.
        compose.await { compose.onAllNodes(hasText("ទិញ 2 kg") and hasSetTextAction().not()).fetchSemanticsNodes().isNotEmpty() }
        sellerWrites(backend, "បាទ")
        // The signal makes the app refresh at once instead of waiting for the next timed poll.
        RealtimeSignal.emit()
        compose.waitForText("បាទ")
        // The new message arrives while the thread is open, so it does not count as unread for the
        // buyer.
        assertEquals(0, app.vm().unreadChat)
    }

    @Test
    fun chatAboutAProductStartsAConversationWithItsSeller() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ត្រកួន")
        compose.clickText("ត្រកួន")
        compose.waitForText("ជជែកជាមួយអ្នកលក់")
        compose.clickText("ជជែកជាមួយអ្នកលក់")
        compose.waitForText("ប្រធានបទ")
        compose.type("សារ", "ស្រស់ទេ?")
        compose.clickText("ផ្ញើ")
        compose.await { app.vm().currentRoute == "chat/{mode}/{id}" }
        compose.waitForText("ស្រស់ទេ?")
        // Exactly one conversation exists, between buyer 1 and seller 2, about product 1.
        assertEquals(listOf(1L, 2L, 1L), TestBackend.current.conversations.single().let { listOf(it.buyerId, it.sellerId, it.entityId) })
    }

    @Test
    fun aSellersQuestionFromTheStoreOpensAndIsListedThere() {
        val app = compose.launchApp("seller@market.example")
        // Switching to the store workspace gives the Messages tab its seller mode, where new
        // questions are started.
        compose.switchWorkspace("ហាង")
        compose.await { app.vm().workspace == "seller" }
        compose.clickText("សារ")
        compose.clickText("សំណួរថ្មី")
        compose.type("ប្រធានបទ", "Payout date")
        compose.type("សារ", "When is the next payout?")
        compose.clickText("ផ្ញើ")
        compose.await { app.vm().currentRoute == "chat/{mode}/{id}" }
        compose.waitForText("When is the next payout?")
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back from the thread lands on the list in the same mode, which now shows the subject.
        compose.await { app.vm().currentRoute == "chat/{mode}" }
        compose.waitForText("Payout date")
    }
}
