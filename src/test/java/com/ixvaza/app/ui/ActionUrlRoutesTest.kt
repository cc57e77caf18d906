/*
 * Runs routeForActionUrl over a table of action URLs, both full https links and bare paths, and
 * asserts that each gives its expected in-app route or null. Each URL is passed as the assertion
 * message, so a failure names the row that broke.
 */
package com.ixvaza.app.ui

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ActionUrlRoutesTest {
    @Test
    fun actionUrlsMapToInAppRoutesAndUnknownOnesToNull() {
        // The table expects a query string or a trailing slash to be dropped, a numeric id to be
        // carried into the route, and a non-numeric id or an unknown section to give null.
        mapOf(
            "https://market.example/account/orders" to "orders",
            "https://market.example/account/orders/42?tab=items" to "order/42",
            "/account/wallet/requests" to "wallet",
            "/account" to "profile",
            "/seller/orders" to "seller/orders",
            "/seller/chat/7" to "chat/seller/7",
            "/seller/dashboard" to "seller/home",
            "/admin/chat/faqs" to "admin/smart-answers",
            "/admin/delivery-providers/3" to "admin/delivery-companies",
            "/admin/chat/9" to "chat/admin/9",
            "/admin" to "admin/home",
            "/products/5" to "product/5",
            "/stores/2/" to "store/2",
            "/chat" to "chat/buyer",
            "/blog/post" to null,
            "/products/abc" to null,
        ).forEach { (url, route) -> assertEquals(url, route, routeForActionUrl(url)) }
    }
}
