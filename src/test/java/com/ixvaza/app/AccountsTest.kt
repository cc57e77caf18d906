/*
 * Covers sign-in, registration, browser-based social login, session management, token storage and
 * API error messages. The UI tests drive the app and check the view model or the test backend; two
 * tests call Repository or ApiClient directly, one against TestBackend and one against a local
 * HttpServer whose body changes per call. A token must only be stored after an OK response that
 * carries one.
 */
package com.ixvaza.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvaza.app.data.ApiClient
import com.ixvaza.app.data.Repository
import com.ixvaza.app.data.TokenStore
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun loginShowsTheServersErrorThenSignsInByPhone() {
        compose.launchApp()
        compose.waitForText("ចូលគណនី")
        // A wrong password gives the server's 401 message; only the password is then retyped, so
        // the phone number typed for the first attempt is reused.
        compose.signIn("010111111", "wrong")
        compose.waitForText("HTTP 401 Invalid email/phone or password")
        compose.type("ពាក្យសម្ងាត់", "buyer123")
        compose.clickText("ចូល")
        compose.waitForText("ទំព័រដើម")
    }

    @Test
    fun pendingSellerStaysSignedOutWhileABuyerIsSignedIn() {
        compose.launchApp()
        compose.registerSeller()
        // A seller registration that is still pending must leave no token stored.
        assertNull(TokenStore(context).token())
        // The buyer tab's registration, by contrast, signs straight in to the home page.
        compose.clickText("អ្នកទិញ")
        compose.type("អ៊ីមែល", "srey.buyer@market.example")
        compose.clickText("ចុះឈ្មោះ")
        compose.waitForText("ទំព័រដើម")
    }

    @Test
    fun socialLoginThroughTheBrowserSignsIn() {
        val app = compose.launchApp()
        compose.waitForText("ចូលគណនី")
        compose.clickText("Google")
        // Robolectric records the browser intent instead of opening it; its data is the sign-in
        // page URL.
        val page = shadowOf(context as Application).nextStartedActivity.data.toString()
        // The browser: the sign-in page answers the form with a redirect to the app's callback.
        val browser = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header carrying the app's callback with its
        // code can be read.
        browser.instanceFollowRedirects = false
        browser.requestMethod = "POST"
        browser.doOutput = true
        browser.outputStream.use { it.write("email=seller%40market.example&password=seller123".toByteArray()) }
        val callback = browser.getHeaderField("Location")
        assertTrue(callback, callback.startsWith("ixvaza://auth/callback?code="))
        // Delivers the callback to the running activity as the system would when the browser opens
        // the app link.
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        compose.waitForText("ទំព័រដើម")
        // The posted credentials belong to the seller, user 2.
        assertEquals(2L, app.vm().user?.id)
    }

    @Test
    fun socialCallbackBranches() {
        val vm = compose.launchApp().vm()
        // A callback on another host is not a social sign-in and is left unhandled.
        assertFalse(vm.handleSocialAuthUri(Uri.parse("ixvaza://shop/callback?code=1")))
        // Error callbacks are handled: account_pending gets its own message, any other error the
        // generic one.
        assertTrue(vm.handleSocialAuthUri(Uri.parse("ixvaza://auth/callback?error=account_pending")))
        assertEquals("គណនីកំពុងរង់ចាំការអនុម័ត", vm.authError)
        assertTrue(vm.handleSocialAuthUri(Uri.parse("ixvaza://auth/callback?error=denied")))
        assertEquals("មិនអាចចូលគណនីបាន។ សូមសាកម្តងទៀត", vm.authError)
        // No attempt was started here, so there is no verifier: expired, without a network call.
        assertTrue(vm.handleSocialAuthUri(Uri.parse("ixvaza://auth/callback?code=abc")))
        assertEquals("ការចូលគណនីបានផុតកំណត់។ សូមសាកម្តងទៀត", vm.authError)
        // The expired branch ends without leaving the busy flag set.
        assertFalse(vm.socialAuthBusy)
    }

    @Test
    fun sessionsListRevokeOneAndLogOutOfAll() {
        val app = compose.launchApp("buyer@market.example")
        val backend = TestBackend.current
        // Two extra tokens for user 1 give three sessions: this device, Old phone and Tablet.
        backend.issueToken(backend.users.first { it.id == 1L }, "Old phone")
        backend.issueToken(backend.users.first { it.id == 1L }, "Tablet")
        val openSessions = {
            compose.waitForText("ច្រើនទៀត")
            compose.clickText("ច្រើនទៀត")
            compose.clickRow("ឧបករណ៍ និង Session")
            compose.waitForText("Tablet")
        }
        openSessions()
        // Exactly one row is marked as this device.
        compose.onAllNodesWithText("ឧបករណ៍នេះ").assertCountEquals(1)
        // Row 1 belongs to another device; row 0, this device's own, is revoked afterwards.
        compose.onAllNodes(hasText("ដកចេញ"))[1].performClick()
        compose.await { compose.onAllNodesWithText("Old phone").fetchSemanticsNodes().isEmpty() }
        // Revoking this device's own row signs out as logout does.
        compose.onAllNodes(hasText("ដកចេញ"))[0].performClick()
        compose.waitForText("ចូលគណនី")
        assertNull(app.vm().user)
        compose.signIn("buyer@market.example", "buyer123")
        openSessions()
        // Logging out of all devices removes every token in the backend, this device's included.
        compose.clickText("ចាកចេញពីគ្រប់ឧបករណ៍")
        compose.waitForText("ចូលគណនី")
        assertTrue(backend.tokens.isEmpty())
    }

    @Test
    fun repositoryStoresATokenOnlyFromAnOkResponseThatHasOne() = runBlocking {
        // Starts from a fresh backend with no UI, so only Repository and TokenStore act on the
        // token.
        TestBackend.fresh()
        val store = TokenStore(context)
        val repository = Repository(ApiClient.create(store), store)
        // A wrong password makes login throw rather than return a result.
        assertTrue(runCatching { repository.login("buyer@market.example", "nope") }.isFailure)
        // A seller registration comes back pending and stores no token.
        assertTrue(repository.register("Srey", "srey@market.example", "", "secret1", seller = true).pending)
        assertNull(store.token())
        assertTrue(repository.login("buyer@market.example", "buyer123").ok)
        // The stored token is the one and only token the backend issued.
        assertEquals(TestBackend.current.tokens.keys.single(), store.token())
    }

    @Test
    fun apiErrorMessagePrefersErrorThenMessageThenDetailFoldedAndCut() {
        // The handler reads body on each request, so messageFor sets it before each call.
        var body = ""
        // Port 0 lets the system pick a free port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(422, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The property is set before ApiClient.create so the client targets this server.
        System.setProperty("ixvaza.api.base_url", "http://127.0.0.1:${server.address.port}/")
        val api = ApiClient.create(TokenStore(context))
        fun messageFor(json: String): String? { body = json; return runBlocking { runCatching { api.me() }.exceptionOrNull()?.message } }
        // error wins over message and detail when it has text.
        assertEquals("HTTP 422 e", messageFor("""{"detail":"d","message":"m","error":"e"}"""))
        // A blank error is skipped, falling back to message.
        assertEquals("HTTP 422 m", messageFor("""{"detail":"d","message":"m","error":" "}"""))
        // A null message falls back to detail.
        assertEquals("HTTP 422 d", messageFor("""{"detail":"d","message":null}"""))
        // Runs of CR and LF fold into a single space.
        assertEquals("HTTP 422 one two", messageFor("""{"error":"one\r\n\ntwo"}"""))
        // A 300-character error is cut to 240 characters after the HTTP 422 prefix.
        assertEquals(240, messageFor("""{"error":"${"x".repeat(300)}"}""")!!.removePrefix("HTTP 422 ").length)
        server.stop(0)
    }
}
