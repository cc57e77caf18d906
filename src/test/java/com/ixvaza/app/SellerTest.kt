/*
 * Exercises the store side. It covers dashboard totals, moving an order through its statuses,
 * deleting and editing products, store settings, a newly registered seller activated in the
 * backend, and product images and videos picked through a result intent. Most tests start from
 * sellerWithAnOrder, which places a cash-on-delivery order for buyer 1 directly on the backend and
 * switches to the store workspace, so every screen has one order to show. The last test calls
 * sellerNextStatuses directly.
 */
package com.ixvaza.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.data.CheckoutRequest
import com.ixvaza.app.ui.screens.sellerNextStatuses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SellerTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    /** Signs the seller in with one order from the buyer, and switches to the store. */
    private fun sellerWithAnOrder() = compose.launchApp("seller@market.example").also {
        val backend = TestBackend.current
        // Product 1 costs 4,000 ៛, so this 3-unit order is worth 12,000 ៛.
        backend.carts[1L] = linkedMapOf(1L to 3)
        backend.checkout(backend.users.first { it.id == 1L }, CheckoutRequest(address_id = 1, payment_method = "cod"))
        compose.switchWorkspace("ហាង")
    }

    /** Opens Store settings from the store's dashboard. */
    private fun openStoreSettings() {
        // Targets the dashboard's scroll container, the one holding the orders link, and scrolls
        // to the settings entry before clicking it.
        compose.onNode(hasScrollAction() and hasAnyChild(hasText("គ្រប់គ្រងការបញ្ជាទិញ"))).performScrollToNode(hasText("ការកំណត់ហាង"))
        compose.clickText("ការកំណត់ហាង")
    }

    @Test
    fun dashboardShowsRevenueAndRecentOrders() {
        sellerWithAnOrder()
        // Revenue is the single order: 3 × 4,000 ៛ = 12,000 ៛, or $3.00.
        compose.waitForText("12,000 ៛ · $3.00")
        compose.waitForText("ORD-00001")
    }

    @Test
    fun ordersMoveThroughTheirNextStatusesAndTheBuyerHears() {
        val app = sellerWithAnOrder()
        compose.clickText("គ្រប់គ្រងការបញ្ជាទិញ")
        compose.await { app.vm().currentRoute == "seller/orders" }
        compose.waitForText("មើល")
        // Each status is the next one offered after the previous click.
        listOf("confirmed", "processing", "shipped").forEach { status ->
            // The order's button, not the status filter chip above the list.
            val button = hasText(status) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
            compose.await { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(button).performClick()
            // Waits for the backend before the next step, so the button for the following status
            // can appear.
            compose.await { TestBackend.current.orders.single().status == status }
        }
        compose.waitForText("រង់ចាំអ្នកទិញបញ្ជាក់ទទួលទំនិញ")
        // Shipping sends buyer 1 a notification naming the order.
        assertTrue(TestBackend.current.notifications.any { (user, note) -> user == 1L && note.title_en == "ORD-00001 is shipped" })
        // Only the buyer confirms receipt; the seller's view of the order has no such button.
        compose.clickText("មើល")
        compose.await { app.vm().currentRoute == "order/{id}" }
        compose.waitForText("ដំណើរការ")
        compose.gone("បានទទួលទំនិញ")
    }

    @Test
    fun productsListDeletesAfterConfirmingAndOpensTheEditor() {
        val app = sellerWithAnOrder()
        compose.clickText("គ្រប់គ្រងទំនិញ")
        compose.waitForText("ស្វាយកែវរមៀត")
        // Index 1 is product 2's delete button in the list.
        compose.onAllNodes(hasText("លុប") and hasClickAction())[1].performClick()
        compose.waitForText("លុបទំនិញ?")
        // The dialog's confirm button is the last matching node.
        compose.onAllNodes(hasText("លុប") and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.await { compose.onAllNodesWithText("ស្វាយកែវរមៀត").fetchSemanticsNodes().isEmpty() }
        // Seller 2 is left with products 1 and 3.
        assertEquals(listOf(1L, 3L), TestBackend.current.products.filter { it.seller_id == 2L }.map { it.id })
        compose.onAllNodes(hasText("កែ") and hasClickAction())[0].performClick()
        compose.await { app.vm().currentRoute == "seller/product/{id}/edit" }
    }

    @Test
    fun storeSettingsSaveNamesHoursAndDelivery() {
        sellerWithAnOrder()
        openStoreSettings()
        compose.waitForText("Dara Farm")
        compose.type("English name", "Dara Green Farm")
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("ម៉ោងបើក"))
        compose.type("ម៉ោងបើក", "7:00-17:00")
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("ដឹកក្នុងតំបន់", substring = true))
        // Index 1 is the local delivery switch, and clicking it turns delivery off, stored as 0.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.clickRow("រក្សាទុក")
        compose.await { TestBackend.current.stores.first { it.id == 2L }.name_en == "Dara Green Farm" }
        assertEquals(listOf("7:00-17:00", 0), TestBackend.current.stores.first { it.id == 2L }.let { listOf(it.opening_hours, it.local_delivery_enabled) })
    }

    @Test
    fun aRegisteredSellerOnceActivatedSavesItsStoreSettings() {
        val app = compose.launchApp()
        val backend = TestBackend.current
        compose.registerSeller()
        // The admin activates the account, as Users does.
        synchronized(backend) { backend.users.replaceAll { if (it.name == "Srey Farm") it.copy(status = "active") else it } }
        compose.clickText("មានគណនីរួចហើយ? ចូល")
        compose.signIn("srey@market.example", "secret1")
        compose.switchWorkspace("ហាង")
        openStoreSettings()
        compose.await { app.vm().currentRoute == "seller/store" }
        compose.waitForText("Srey Farm")
        compose.type("English name", "Srey Green Farm")
        compose.clickRow("រក្សាទុក")
        // The new seller's store shares its user's id.
        compose.await { backend.stores.any { it.id == app.vm().user?.id && it.name_en == "Srey Green Farm" } }
    }

    @Test
    fun productEditorAddsAProductWithUnitCategoryAndImage() {
        val app = sellerWithAnOrder()
        compose.clickText("គ្រប់គ្រងទំនិញ")
        compose.waitForText("ស្វាយកែវរមៀត")
        compose.clickText("បន្ថែម")
        compose.await { app.vm().currentRoute == "seller/product/add" }
        compose.waitForText("ចង")
        compose.type("ឈ្មោះទំនិញ", "ស្ពៃ")
        compose.type("តម្លៃ (៛)", "3000")
        compose.type("ស្តុក", "20")
        // Picks category 1 and then the bundle unit, as the assertion below checks.
        compose.clickText("បន្លែ")
        compose.clickText("ចង")
        // An 8 by 8 PNG in the cache dir becomes the chosen photo, and its width is checked again
        // once it is served back.
        val photo = File(context.cacheDir, "cabbage.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        compose.clickRow("បន្ថែមរូប")
        val activity = shadowOf(app.get())
        // Answers the picker that was started for a result with the file's URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        compose.clickRow("រក្សាទុក")
        compose.await { app.vm().currentRoute == "seller/products" }
        val saved = TestBackend.current.products.first { it.name == "ស្ពៃ" }
        assertEquals(listOf(1L, "bundle", 3000.0, 20), listOf(saved.category_id, saved.unit, saved.price, saved.stock))
        // The saved image URL is fetched to confirm it is served as an image that decodes to the
        // uploaded 8-pixel width.
        val image = URL(saved.image).openConnection() as HttpURLConnection
        assertEquals(200, image.responseCode)
        assertTrue(image.contentType.startsWith("image/"))
        assertEquals(8, BitmapFactory.decodeStream(image.inputStream)?.width)
        compose.waitForText("ស្ពៃ")
    }

    @Test
    fun productEditorEditsAProductAndUploadsItsVideo() {
        val app = sellerWithAnOrder()
        compose.clickText("គ្រប់គ្រងទំនិញ")
        compose.waitForText("ត្រកួន")
        // The last edit button opens product 1. Its price, 4000, must be loaded into the field
        // before it is replaced.
        compose.onAllNodes(hasText("កែ") and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.await { compose.onAllNodes(hasText("4000") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.type("តម្លៃ (៛)", "4500")
        // A 2048-byte file is enough for the upload, since only the stored media type is checked.
        val clip = File(context.cacheDir, "farm.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        compose.clickRow("វីដេអូ")
        val activity = shadowOf(app.get())
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        compose.clickRow("រក្សាទុក")
        compose.await { app.vm().currentRoute == "seller/products" }
        assertEquals(4500.0, TestBackend.current.products.first { it.id == 1L }.price, 0.0)
        // Product 1 ends up with one media entry, a video.
        assertEquals(listOf("video"), TestBackend.current.productMedia[1L]?.map { it.media_type })
    }

    @Test
    fun nextStatusesStopAtShippedAndEndings() {
        // A pending order can be confirmed or cancelled, and a processing one only shipped.
        // Shipped and cancelled orders have no next status for the seller.
        assertEquals(listOf("confirmed", "cancelled"), sellerNextStatuses("pending"))
        assertEquals(listOf("shipped"), sellerNextStatuses("processing"))
        assertEquals(emptyList<String>(), sellerNextStatuses("shipped"))
        assertEquals(emptyList<String>(), sellerNextStatuses("cancelled"))
    }
}
