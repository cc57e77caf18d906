package com.ixvaza.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import com.ixvaza.app.data.ApiClient
import com.ixvaza.app.data.CheckoutRequest
import com.ixvaza.app.data.Repository
import com.ixvaza.app.data.TokenStore
import com.ixvaza.app.realtime.RealtimeSignal
import kotlinx.coroutines.runBlocking
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.backend.StandInBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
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

// Robolectric's default screen: with a width and height qualifier, a text field in a dialog never
// settles (robolectric/robolectric#8460).
@RunWith(AndroidJUnit4::class)
class AdminTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun dashboardShowsTotalsAndEveryManagerEntryOpensItsRoute() {
        // The dashboard is only reached after switching workspace; its route must be admin/home
        // before the totals are read.
        val app = compose.launchApp("admin@market.example")
        compose.switchWorkspace("Admin")
        compose.await { app.vm().currentRoute == "admin/home" }
        compose.waitForText("អ្នកប្រើ")
        // 4 is the user total the dashboard shows.
        compose.waitForText("4")
        listOf("គ្រប់គ្រង Order" to "admin/orders", "គ្រប់គ្រងហាង" to "admin/stores", "គ្រប់គ្រងអ្នកប្រើ" to "admin/users", "ប្រភេទផលិតផល" to "admin/categories",
            "សំណើ Wallet" to "admin/wallet-requests", "វិភាគ" to "admin/analytics", "គ្រប់គ្រង Telegram Bot" to "admin/telegram").forEach { (entry, route) ->
            // Once the screen it came back from has faded out, the menu is the only list.
            compose.await { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 }
            // Scrolls the menu until the entry is composed, since lower entries start off-screen.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(entry))
            // The card takes the tap; its list item keeps the label in a node of its own.
            compose.onNode(hasText(entry)).performClick()
            compose.await { app.vm().currentRoute == route }
            // Back must return to admin/home before the next entry is tried.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.await { app.vm().currentRoute == "admin/home" }
        }
    }

    @Test
    fun usersChangeStatusAndASuspendedOneIsSignedOut() {
        openManager("គ្រប់គ្រងអ្នកប្រើ")
        val backend = TestBackend.current
        // Gives the buyer a token so suspending can be seen to revoke it.
        backend.issueToken(backend.users.first { it.id == 1L })
        compose.waitForText("Sok Buyer")
        // Taps the first suspend button, which here is the buyer's row.
        compose.onAllNodes(hasText("ផ្អាក"))[0].performClick()
        compose.await { backend.users.first { it.id == 1L }.status == "suspended" }
        // The suspended row's button becomes the approve action.
        compose.waitForText("អនុម័ត")
        // Tokens map to user ids, so no token may still point at user 1.
        assertTrue(backend.tokens.values.none { it == 1L })
    }

    /** Signs the admin in, lets prepare change the backend (locked as its requests lock it), and opens a manager from the dashboard's menu. */
    private fun openManager(entry: String, prepare: (StandInBackend) -> Unit = {}) = compose.launchApp("admin@market.example").also { app ->
        TestBackend.current.let { synchronized(it) { prepare(it) } }
        compose.switchWorkspace("Admin")
        compose.await { app.vm().currentRoute == "admin/home" }
        // Waits until the menu is the only scrollable list before looking up the entry.
        compose.await { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(entry))
        // Restricts the tap to a node inside the scrollable menu, so a node with the same text
        // outside it is not taken.
        compose.onNode(hasText(entry) and hasAnyAncestor(hasScrollAction())).performClick()
    }

    /** The buyer orders three of product 1 from seller 2, paying cash on delivery. */
    private fun buyerOrders(backend: StandInBackend) {
        // Fills user 1's cart with product 1, quantity 3.
        backend.carts[1L] = linkedMapOf(1L to 3)
        // Checks out to address 1 with payment method cod, giving exactly one order.
        backend.checkout(backend.users.first { it.id == 1L }, CheckoutRequest(address_id = 1, payment_method = "cod"))
    }

    @Test
    fun ordersTakePaymentAndStatusAndOpen() {
        val app = openManager("គ្រប់គ្រង Order", ::buyerOrders)
        // A lambda so each check reads the backend's current order.
        val order = { TestBackend.current.orders.single() }
        compose.clickText("បានទទួលប្រាក់")
        compose.await { order().payment_status == "paid" }
        compose.clickText("Complete")
        compose.await { order().status == "completed" }
        compose.gone("Complete")
        // Completing the order notifies buyer 1 in English with the order number.
        assertTrue(TestBackend.current.notifications.any { (user, note) -> user == 1L && note.title_en == "ORD-00001 is completed" })
        compose.clickText("#1 Sok Buyer")
        // Tapping the order's row opens the order page route.
        compose.await { app.vm().currentRoute == "order/{id}" }
        compose.waitForText("ORD-00001")
    }

    @Test
    fun productsHiddenLeaveTheCatalogue() {
        openManager("គ្រប់គ្រងទំនិញ")
        compose.waitForText("ម្រេចខ្ចី")
        // The first clickable hide button belongs to product 4, the one checked below.
        compose.onAllNodes(hasText("លាក់") and hasClickAction())[0].performClick()
        compose.await { TestBackend.current.products.first { it.id == 4L }.status == "hidden" }
        // A hidden product must drop out of what the catalogue publishes.
        assertTrue(TestBackend.current.published().none { it.id == 4L })
        // The hidden product's button flips to the show action.
        compose.waitForText("បង្ហាញ")
    }

    @Test
    fun storesSuspendVerifyAndFeature() {
        openManager("គ្រប់គ្រងហាង")
        compose.waitForText("កសិដ្ឋានដារ៉ា")
        val store = { TestBackend.current.stores.first { it.id == 2L } }
        // Featuring the verified store keeps it verified; unverifying it keeps it featured.
        compose.onAllNodes(isToggleable())[1].performClick()
        // Toggle 1 features store 2; both switches are then on.
        compose.await { store().is_featured == 1 && store().is_verified == 1 }
        compose.await { compose.onAllNodes(isOn()).fetchSemanticsNodes().size == 2 }
        // Toggle 0 unverifies it, leaving one switch on.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.await { store().is_featured == 1 && store().is_verified == 0 }
        compose.await { compose.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(hasText("ផ្អាក"))[0].performClick()
        compose.await { store().status == "suspended" }
        // A suspended store must drop out of the active stores.
        assertTrue(TestBackend.current.activeStores().none { it.id == 2L })
    }

    @Test
    fun categoriesAddWithAnImageEditAndDelete() {
        val app = openManager("ប្រភេទផលិតផល")
        val backend = TestBackend.current
        compose.waitForText("បន្លែ")
        compose.onNodeWithContentDescription("បន្ថែម").performClick()
        compose.type("ឈ្មោះ (ខ្មែរ)", "ផ្កា")
        // Writes an 8 by 8 PNG to the cache to serve as the picked image.
        val photo = File(context.cacheDir, "flowers.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        compose.clickText("រូបភាព")
        val activity = shadowOf(app.get())
        // Answers the picker activity Robolectric recorded with RESULT_OK and the file's uri, as a
        // gallery would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The check mark shows the image was taken in.
        compose.waitForText("✓")
        compose.clickText("រក្សាទុក")
        compose.await { backend.categories.any { it.name == "ផ្កា" } }
        // The saved category's image_url must point under /storage/images/, showing the upload was
        // stored.
        assertTrue(backend.categories.first { it.name == "ផ្កា" }.image_url.orEmpty().contains("/storage/images/"))
        compose.gone("បន្ថែមប្រភេទ")
        // The row's list item keeps its label in a node of its own, which passes the tap to the card.
        compose.waitForText("ផ្កា")
        // Tapping the category's row reopens it for editing.
        compose.onNode(hasText("ផ្កា")).performClick()
        compose.type("ឈ្មោះ (EN)", "Flowers")
        compose.clickText("រក្សាទុក")
        compose.await { backend.categories.first { it.name == "ផ្កា" }.name_en == "Flowers" }
        compose.gone("កែប្រភេទ")
        compose.onNode(hasText("ផ្កា")).performClick()
        // Deleting from the edit dialog removes it from the backend and the list.
        compose.clickText("លុប")
        compose.await { backend.categories.none { it.name == "ផ្កា" } }
        compose.gone("Flowers")
    }

    @Test
    fun walletRequestsAskForEvidenceApproveAndReject() {
        openManager("សំណើ Wallet") {
            it.walletRequests += WalletRequest(1, "WR-00001", "topup", 20_000.0, payment_method = "khqr", user_id = 1, user_name = "Sok Buyer")
            // Request 2, a withdrawal of 5,000, is the newer one and so is listed first.
            it.walletRequests += WalletRequest(2, "WR-00002", "withdraw", 5_000.0, payment_method = "aba", user_id = 1, user_name = "Sok Buyer")
        }
        val stand = TestBackend.current
        compose.waitForText("5,000 ៛ • pending")
        // The newest request is first: ask for evidence on it, then reject it with a note.
        compose.onAllNodes(hasText("ស្នើភស្តុតាងបន្ថែម", substring = true) and hasClickAction())[0].performClick()
        compose.type("សារទៅអ្នកប្រើ", "Send the bank slip")
        compose.clickText("ផ្ញើ")
        // Asking for evidence stores the typed note on request 2 without settling it.
        compose.await { stand.walletRequests.first { it.id == 2L }.evidence_request_note == "Send the bank slip" }
        compose.onAllNodes(hasText("បដិសេធ") and hasClickAction())[0].performClick()
        compose.type("សារទៅអ្នកប្រើ", "Wrong account")
        compose.clickText("ផ្ញើ")
        // The rejection note becomes admin_note and the status rejected.
        compose.await { stand.walletRequests.first { it.id == 2L }.status == "rejected" }
        compose.waitForText("5,000 ៛ • rejected")
        // With request 2 rejected, the approve row acts on top-up request 1.
        compose.clickRow("យល់ព្រម")
        compose.await { stand.walletRequests.first { it.id == 1L }.status == "approved" }
        // Approving the 20,000 top-up raises the buyer's 50,000 balance to 70,000; the rejected
        // withdrawal takes nothing.
        assertEquals(listOf(70_000.0, "Wrong account"), listOf(stand.users.first { it.id == 1L }.balance, stand.walletRequests.first { it.id == 2L }.admin_note))
        // Evidence request, rejection and approval each notify user 1, three in all.
        assertTrue(stand.notifications.count { (user, note) -> user == 1L && note.title_en.orEmpty().startsWith("Wallet request") } == 3)
    }

    @Test
    fun analyticsShowOrdersByDayAndBestSellers() {
        openManager("វិភាគ", ::buyerOrders)
        // buyerOrders made one order of three units, shown as one order and sold 3.
        compose.waitForText("1 ការបញ្ជាទិញ")
        compose.waitForText("ត្រកួន")
        compose.waitForText("លក់បាន 3")
    }

    @Test
    fun notificationsShowTheAdminsOwn() {
        openManager("ការជូនដំណឹង")
        // A seller registers, which the stand-in tells each admin about.
        TokenStore(context).let { store -> runBlocking { Repository(ApiClient.create(store), store).register("Srey Farm", "srey@market.example", "", "secret1", seller = true) } }
        // The signal comes after the registration, so any refresh it starts runs once the
        // notification exists.
        RealtimeSignal.emit()
        compose.waitForText("អ្នកលក់ថ្មី Srey Farm រង់ចាំការអនុម័ត")
        compose.clickText("អានទាំងអស់")
        // User 3 is the signed-in admin; all of its notifications must get a read time.
        compose.await { TestBackend.current.notifications.filter { it.first == 3L }.all { it.second.read_at != null } }
    }

    @Test
    fun deliveryCompaniesAddEditAndDisable() {
        openManager("ក្រុមហ៊ុនដឹកជញ្ជូន")
        val companies = TestBackend.current.deliveryProviders
        compose.onNodeWithContentDescription("បន្ថែម").performClick()
        compose.type("ឈ្មោះ", "ដឹករហ័ស")
        compose.type("កូដ", "fast")
        compose.type("តម្លៃដឹក (៛)", "5000")
        compose.clickText("រក្សាទុក")
        // singleOrNull stays null until the company exists; the fee text 5000 is stored as 5000.0.
        compose.await { companies.singleOrNull()?.default_fee == 5000.0 }
        compose.gone("បន្ថែមក្រុមហ៊ុន")
        // The new company shows in the list under its Khmer name.
        compose.waitForText("🚚 ដឹករហ័ស")
        compose.clickText("🚚 ដឹករហ័ស")
        compose.type("English name", "Fast Delivery")
        compose.clickText("រក្សាទុក")
        compose.await { companies.single().name_en == "Fast Delivery" }
        compose.gone("កែក្រុមហ៊ុន")
        // Disabling sets is_active to 0 and the row shows disabled.
        compose.clickText("បិទសេវា")
        compose.await { companies.single().is_active == 0 }
        compose.waitForText("disabled")
    }

    @Test
    fun agricultureNewsAddEditAndArchive() {
        openManager("ព័ត៌មានកសិកម្ម")
        val news = TestBackend.current.news
        compose.onNodeWithContentDescription("បន្ថែម").performClick()
        compose.type("ចំណងជើង", "តម្លៃស្រូវឡើង")
        compose.clickText("រក្សាទុក")
        // The content is required too: the stand-in refuses, and the dialog shows why.
        compose.waitForText("HTTP 422 The title and the content are required")
        compose.type("ខ្លឹមសារ", "តម្លៃស្រូវឡើង ៥ ភាគរយ")
        compose.clickText("រក្សាទុក")
        // With content added the save goes through and the one news item holds it.
        compose.await { news.singleOrNull()?.content == "តម្លៃស្រូវឡើង ៥ ភាគរយ" }
        compose.gone("បន្ថែមព័ត៌មាន")
        compose.waitForText("តម្លៃស្រូវឡើង")
        compose.clickText("តម្លៃស្រូវឡើង")
        compose.type("English title", "Rice prices rise")
        compose.clickText("រក្សាទុក")
        compose.await { news.single().title_en == "Rice prices rise" }
        compose.gone("កែព័ត៌មាន")
        // Archiving sets the status and removes the archive action.
        compose.clickText("ដាក់ Archive")
        compose.await { news.single().status == "archived" }
        compose.gone("ដាក់ Archive")
    }

    @Test
    fun smartAnswersAddEditAndDisable() {
        openManager("ចម្លើយស្វ័យប្រវត្តិ")
        val answers = TestBackend.current.chatFaqs
        compose.onNodeWithContentDescription("បន្ថែម").performClick()
        compose.type("ប្រធានបទ", "delivery")
        compose.type("ពាក្យគន្លឹះ", "ដឹក")
        compose.type("ចម្លើយ", "យើងដឹកក្នុង ២៤ ម៉ោង")
        compose.clickText("រក្សាទុក")
        // The save creates exactly one answer holding the Khmer text.
        compose.await { answers.singleOrNull()?.answer_km == "យើងដឹកក្នុង ២៤ ម៉ោង" }
        compose.gone("បន្ថែមចម្លើយ")
        compose.waitForText("delivery")
        compose.clickText("delivery")
        // Keywords are typed as one comma-separated string and shown back as typed.
        compose.type("ពាក្យគន្លឹះ", "ដឹក, ផ្ញើ")
        compose.type("English answer", "We deliver within 24 hours")
        compose.clickText("រក្សាទុក")
        compose.await { answers.single().answer_en == "We deliver within 24 hours" }
        compose.waitForText("ដឹក, ផ្ញើ")
        // Disabling sets is_active to 0 and the row shows disabled.
        compose.clickText("បិទ")
        compose.await { answers.single().is_active == 0 }
        compose.waitForText("disabled")
    }

    @Test
    fun marketPricesAddEditAndDisable() {
        openManager("តម្លៃទីផ្សារកម្ពុជា")
        val prices = TestBackend.current.marketPrices
        compose.onNodeWithContentDescription("បន្ថែម").performClick()
        compose.type("ផលិតផល", "ស្រូវ")
        compose.type("តម្លៃទាប (៛)", "1200")
        compose.type("តម្លៃមធ្យម (៛)", "1000")
        compose.type("តម្លៃខ្ពស់ (៛)", "1400")
        compose.clickText("រក្សាទុក")
        // Low 1200, average 1000 and high 1400 break the low-to-average-to-high order, so the save
        // is refused; average 1300 fits between 1200 and 1400.
        compose.waitForText("HTTP 422 Prices must run from low to average to high")
        compose.type("តម្លៃមធ្យម (៛)", "1300")
        compose.clickText("រក្សាទុក")
        compose.await { prices.singleOrNull()?.price_avg_khr == 1300.0 }
        // The row shows the low and high prices per kg.
        compose.waitForText("1,200 ៛ – 1,400 ៛ / kg")
        compose.clickText("ស្រូវ")
        compose.type("ផ្សារ", "ផ្សារដើមគរ")
        compose.clickText("រក្សាទុក")
        compose.await { prices.single().market_name == "ផ្សារដើមគរ" }
        compose.waitForText("ផ្សារដើមគរ · Android Admin")
        compose.clickText("បិទតម្លៃនេះ")
        // Disabling sets is_active to 0 and the row shows disabled.
        compose.await { prices.single().is_active == 0 }
        compose.waitForText("disabled")
    }

    @Test
    fun telegramBotSwitchesBetweenWebhookAndPolling() {
        openManager("គ្រប់គ្រង Telegram Bot")
        // The backend starts with three pending Telegram updates.
        compose.waitForText("សារកំពុងរង់ចាំ៖ 3")
        compose.clickText("បើក Webhook")
        // Turning on the webhook sets webhook_active, and the mode shows as webhook.
        compose.await { TestBackend.current.telegram.webhook_active }
        compose.waitForText("webhook")
        compose.clickText("ប្តូរទៅ Polling")
        // Switching to polling clears webhook_active.
        compose.await { !TestBackend.current.telegram.webhook_active }
        compose.waitForText("polling")
    }

    @Test
    fun reviewsByTypeHideApproveAndReply() {
        openManager("គ្រប់គ្រងមតិ")
        val backend = TestBackend.current
        compose.waitForText("ស្រស់ណាស់")
        compose.clickText("លាក់")
        // reviewStatus is keyed by review id; review 1 is the one shown.
        compose.await { backend.reviewStatus[1L] == "hidden" }
        compose.waitForText("អនុម័ត")
        compose.clickText("អនុម័ត")
        compose.await { backend.reviewStatus[1L] == "approved" }
        compose.waitForText("លាក់")
        // The button's label begins with a space, so the text matched keeps it.
        compose.clickText(" ឆ្លើយតប")
        compose.type("ចម្លើយ", "អរគុណ!")
        // The reply is saved on the only review and shown under it.
        compose.clickText("រក្សាទុក")
        compose.await { backend.reviews.single().admin_reply == "អរគុណ!" }
        compose.waitForText("ចម្លើយ៖ អរគុណ!")
        // Stores have no reviews here.
        compose.clickText("ហាង")
        // Switching to the store reviews tab must leave the product review off screen.
        compose.gone("ស្រស់ណាស់")
    }
}
