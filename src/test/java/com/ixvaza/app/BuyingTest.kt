/*
 * Drives the buyer's purchase flows end to end: cart edits, checkout, order follow-up and saved
 * addresses. Each test starts through launchApp, seeds or reads TestBackend.current's carts,
 * orders, payments and addresses, and checks both the screen and the backend. The last test skips
 * the UI. It points a Repository and an AppViewModel at a throwaway HttpServer to check how HTTP
 * status codes and bodies turn into CheckoutResponse values and into the cart count.
 */
package com.ixvaza.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.data.ApiClient
import com.ixvaza.app.data.CheckoutRequest
import com.ixvaza.app.data.CheckoutResponse
import com.ixvaza.app.data.Repository
import com.ixvaza.app.data.TokenStore
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric runs these on the JVM. The fixed width and height qualifiers keep layouts the same
 * on every run, and so also which nodes need scrolling.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BuyingTest {
    /**
     * An empty rule starts no activity itself. launchApp starts the app, and the rule only gives
     * access to whatever Compose hierarchy is showing.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun cartQuantitiesUpDownRemoveTotalsAndCheckout() {
        val app = compose.launchApp("buyer@market.example")
        // The cart is seeded after launch but before the cart tab is opened, so that screen finds
        // 2 units of product 1 and 1 unit of product 2. linkedMapOf keeps that order, which the
        // row indexes below depend on.
        TestBackend.current.carts[1L] = linkedMapOf(1L to 2, 2L to 1)
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("កន្ត្រក")
        compose.waitForText("2 kg")
        // Index 0 is product 1's row, so its quantity goes from 2 to 3.
        compose.onAllNodesWithContentDescription("បន្ថែម")[0].performClick()
        compose.waitForText("3 kg")
        // cartCount sums units across rows: 3 + 1 = 4.
        assertEquals(4, app.vm().cartCount)
        compose.onAllNodesWithContentDescription("បន្ថយ")[0].performClick()
        compose.waitForText("2 kg")
        // Index 1 is product 2's row, which this removes.
        compose.onAllNodesWithText("លុប")[1].performClick()
        compose.gone("ស្វាយកែវរមៀត")
        // Only product 1 is left, 2 units at 4,000 ៛ each: 8,000 ៛, shown with its dollar amount
        // of $2.00.
        compose.waitForText("8,000 ៛ · $2.00")
        // Back to 2 once product 2's single unit is gone.
        assertEquals(2, app.vm().cartCount)
        compose.clickText("បន្តទៅបង់ប្រាក់")
        compose.await { app.vm().currentRoute == "checkout" }
    }

    @Test
    fun checkoutWithKhqrMakesAnOrderPerSellerEmptiesTheCartAndShowsTheRecipient() {
        val app = compose.launchApp("buyer@market.example")
        val backend = TestBackend.current
        // Products 1 and 4 come from sellers 2 and 4, so one checkout must yield two orders,
        // checked below in that order.
        backend.carts[1L] = linkedMapOf(1L to 2, 4L to 1)
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("កន្ត្រក")
        compose.waitForText("បន្តទៅបង់ប្រាក់")
        compose.clickText("បន្តទៅបង់ប្រាក់")
        compose.waitForText("Street 6, ភូមិស្លក្រាម, ស្លក្រាម, ក្រុងសៀមរាប, សៀមរាប")
        compose.clickRow("KHQR")
        compose.type("កំណត់ចំណាំ", "Ring twice")
        compose.clickRow("បញ្ជាទិញ")
        compose.waitForText("KHQR · Market Bank")
        compose.waitForText("28,000 ៛")
        assertEquals(listOf(2L, 4L), backend.orders.map { it.seller_id })
        // The buyer's note lands on the first timeline entry of order 1.
        assertEquals("Ring twice", backend.timelines[1L]?.first()?.note)
        assertNull(backend.carts[1L])
        // Product 1 starts with 40 in stock, and buying 2 leaves 38.
        assertEquals(38, backend.products.first { it.id == 1L }.stock)
        assertEquals(0, app.vm().cartCount)
        compose.clickText("ទៅកាន់ការបញ្ជាទិញ")
        compose.await { app.vm().currentRoute == "orders" }
    }

    @Test
    fun orderDetailSendsPaymentEvidenceConfirmsReceivedAndOpensChat() {
        val app = compose.launchApp("buyer@market.example")
        val backend = TestBackend.current
        backend.carts[1L] = linkedMapOf(1L to 1)
        // The order is placed directly on the backend, bypassing the UI. It is then moved to
        // delivered, so the detail screen shows both the evidence and the receipt buttons.
        backend.checkout(backend.users.first { it.id == 1L }, CheckoutRequest(address_id = 1, payment_method = "bank_transfer"))
        backend.updateOrder(backend.orders[0].copy(status = "delivered"), "On its way")
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow("ការបញ្ជាទិញ")
        compose.waitForText("ORD-00001")
        compose.clickText("ORD-00001")
        compose.waitForText("ផ្ញើភស្តុតាង")
        compose.type("លេខយោងផ្ទេរប្រាក់", "TX-778")
        compose.clickRow("ផ្ញើភស្តុតាង")
        // Sending evidence records a payment under order 1, which the screen shows as
        // pending_review.
        compose.waitForText("bank_transfer · pending_review")
        assertEquals("TX-778", backend.payments[1L]?.reference)
        compose.clickRow("បានទទួលទំនិញ")
        // Confirming receipt moves the delivered order to completed.
        compose.waitForText("completed")
        compose.clickRow("ជជែកអំពីការបញ្ជាទិញ")
        // currentRoute reports the route's pattern with its placeholders, not the filled-in
        // arguments.
        compose.await { app.vm().currentRoute == "chat/start/{mode}/{entityType}/{entityId}?title={title}" }
    }

    @Test
    fun addressesAddWithLocationPickerAndGpsAsDefaultThenDelete() {
        val app = compose.launchApp("buyer@market.example")
        // Granting the permission and setting a last known GPS fix lets the GPS button fill in
        // coordinates from the shadowed LocationManager.
        shadowOf(TestBackend.app!!.get().application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = context.getSystemService(LocationManager::class.java)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 13.36; longitude = 103.86; time = 1 })
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow("អាសយដ្ឋានដឹកជញ្ជូន + GPS")
        compose.waitForText("Home")
        compose.clickText("បន្ថែម")
        compose.waitForText("ជ្រើសខេត្ត/រាជធានី")
        compose.type("ឈ្មោះអាសយដ្ឋាន", "Farm")
        compose.type("ផ្ទះ និងផ្លូវ", "Road 3")
        // Levels are picked in order, each one after the level above it is chosen. The village
        // chosen last is checked at the end as code 12010101.
        listOf("ជ្រើសខេត្ត/រាជធានី" to "រាជធានីភ្នំពេញ", "ជ្រើសស្រុក/ក្រុង/ខណ្ឌ" to "ចំការមន", "ជ្រើសឃុំ/សង្កាត់" to "ទន្លេបាសាក់", "ជ្រើសភូមិ" to "ភូមិ ១").forEach { (level, name) ->
            // A level's menu opens only once its rows have loaded.
            compose.await { compose.clickText(level); compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
            compose.clickText(name)
        }
        // The button's label follows its icon after two spaces.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("GPS", substring = true))
        compose.onNode(hasText("GPS", substring = true) and hasClickAction()).performClick()
        // Coordinates are shown with five decimals, so 13.36 becomes 13.36000.
        compose.waitForText("13.36000, 103.86000")
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("កំណត់ជាលំនាំដើម"))
        // onNode needs exactly one match, so the make-default switch must be the only toggleable
        // node in the tree.
        compose.onNode(isToggleable()).performClick()
        compose.clickRow("រក្សាទុក")
        compose.await { app.vm().currentRoute == "addresses" }
        val backend = TestBackend.current
        // Saving is asynchronous, so the backend is polled until the new address arrives.
        compose.await { backend.addresses.any { it.label == "Farm" } }
        // The new address became the default, carrying the chosen village's code and the GPS
        // latitude.
        assertEquals(listOf("Farm", "12010101", "13.36"), backend.addresses.first { it.is_default == 1 }.let { listOf(it.label, it.village_code, it.latitude.toString()) })
        compose.waitForText("Farm")
        compose.clickText("Home")
        compose.waitForText("ក្រុងសៀមរាប")
        // Deleting from the Home address's screen leaves only Farm on the backend.
        compose.clickRow("លុបអាសយដ្ឋាន")
        compose.gone("Home")
        assertEquals(listOf("Farm"), backend.addresses.map { it.label })
    }

    @Test
    fun checkoutErrorsBecomeNotOkResponsesAndTheCartCountFollowsOnlyOkCarts() = runBlocking {
        // The handler reads these at request time, so each checkout call below sets them just
        // before sending its request.
        var status = 422
        var body = ""
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer there is no body, as in the empty 500 and 204
            // replies.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Set before ApiClient.create, so the repository's requests go to this server.
        System.setProperty("ixvaza.api.base_url", "http://127.0.0.1:${server.address.port}/")
        val repository = Repository(ApiClient.create(TokenStore(context)), TokenStore(context))
        suspend fun checkout(code: Int, json: String): CheckoutResponse { status = code; body = json; return repository.checkout(CheckoutRequest()) }
        // A 422 status wins over ok:true in the body, while error_code and error are kept.
        assertEquals(listOf(false, "empty_cart", "Your cart is empty"), checkout(422, """{"ok":true,"error":"Your cart is empty","error_code":"empty_cart"}""").let { listOf(it.ok, it.error_code, it.error) })
        // An error status with no body gets an error_code built from the status number.
        assertEquals("http_500", checkout(500, "").error_code)
        // A 204 leaves nothing to parse, so the response is not ok either.
        assertEquals(listOf(false, "empty_response"), checkout(204, "").let { listOf(it.ok, it.error_code) })
        val vm = AppViewModel(context as android.app.Application)
        status = 200
        // The -1 quantity is left out of the count: 2 + 3 = 5, not 4.
        body = """{"ok":true,"data":[{"id":1,"quantity":2},{"id":2,"quantity":-1},{"id":3,"quantity":3}]}"""
        vm.loadCart()
        assertEquals(5, vm.cartCount)
        // A not-ok cart reply leaves the previous count of 5 in place.
        body = """{"ok":false,"data":[]}"""
        vm.loadCart()
        assertEquals(5, vm.cartCount)
        server.stop(0)
    }
}
