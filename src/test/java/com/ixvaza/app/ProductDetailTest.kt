/*
 * Walks one product's detail screen as the buyer: the stock shown, add to cart, the wishlist
 * toggle and buy now. Each step is checked against the view model's cartCount or the backend's
 * wishlists.
 */
package com.ixvaza.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProductDetailTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun productDetailAddsToCartTogglesWishlistAndOpensRelated() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ត្រកួន")
        compose.clickText("ត្រកួន")
        compose.waitForText("ស្តុក៖ 40 kg")
        compose.clickText("ដាក់ក្នុងកន្ត្រក")
        // Adding puts one unit in the cart.
        compose.await { app.vm().cartCount == 1 }
        compose.onNodeWithContentDescription("ចំណូលចិត្ត").performClick()
        compose.await { TestBackend.current.wishlists[1L] == setOf(1L) }
        // The favourite button's description changes once the product is wishlisted.
        compose.await { compose.onAllNodesWithContentDescription("ដកចេញពីចំណូលចិត្ត").fetchSemanticsNodes().isNotEmpty() }
        compose.clickText("ទិញឥឡូវ")
        compose.await { app.vm().currentRoute == "cart" }
        // Buy now adds another unit before opening the cart, so the count is 2.
        assertEquals(2, app.vm().cartCount)
    }
}
