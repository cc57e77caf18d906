/*
 * Covers, as the buyer, a product's reviews, the stores list with a store's page, and the
 * wishlist. Each test acts on screen and then checks TestBackend.current: the product's rating
 * after a review, and the wishlist's contents after an item is removed.
 */
package com.ixvaza.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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
class ReviewsStoresWishlistTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun productReviewsListThenWriteOne() {
        compose.launchApp("buyer@market.example")
        compose.waitForText("ត្រកួន")
        compose.clickText("ត្រកួន")
        // Product 1 starts with one review.
        compose.waitForText("មតិ (1)")
        compose.clickText("មតិ (1)")
        compose.waitForText("ស្រស់ណាស់")
        // Picks four stars for the new review.
        compose.onNodeWithContentDescription("4 ផ្កាយ").performClick()
        compose.type("មតិរបស់អ្នក", "ល្អ")
        compose.clickText("ផ្ញើមតិ")
        compose.waitForText("Sok Buyer")
        // The backend updates the product itself: ratings_count goes from 1 to 2, and the stored
        // rating becomes 4.5.
        assertEquals(listOf(4.5, 2.0), TestBackend.current.products.first { it.id == 1L }.let { listOf(it.rating, it.ratings_count.toDouble()) })
    }

    @Test
    fun storesSearchThenStoreShowsItsProductsAndOpensChat() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ត្រកួន")
        compose.clickRow("មើលហាងទាំងអស់")
        compose.await { app.vm().currentRoute == "stores" }
        compose.type("ស្វែងរកហាង", "pepper")
        // The search hides a store that does not match.
        compose.gone("កសិដ្ឋានដារ៉ា")
        compose.clickText("ចំការម្រេចសុខា")
        compose.waitForText("ម្រេចខ្ចី")
        // The store page lists only its own products, so product 1 is absent.
        compose.onAllNodesWithText("ត្រកួន").assertCountEquals(0)
        compose.clickText("ជជែកជាមួយហាង")
        compose.await { app.vm().currentRoute == "chat/start/{mode}/{entityType}/{entityId}?title={title}" }
    }

    @Test
    fun wishlistAddsToCartRemovesAndOpens() {
        val app = compose.launchApp("buyer@market.example")
        // Seeded after launch but before the wishlist screen is opened.
        TestBackend.current.wishlists[1L] = mutableSetOf(2L, 4L)
        compose.waitForText("ច្រើនទៀត")
        compose.clickText("ច្រើនទៀត")
        compose.clickRow("ចំណូលចិត្ត")
        compose.waitForText("ម្រេចខ្ចី")
        // The first clickable node inside the row holding that name is its add-to-cart action.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("ម្រេចខ្ចី"))).onFirst().performClick()
        compose.await { app.vm().cartCount == 1 }
        // The first remove button belongs to product 2's row, leaving only product 4.
        compose.onAllNodes(hasText("ដកចេញ") and hasClickAction()).onFirst().performClick()
        compose.gone("ស្វាយកែវរមៀត")
        assertEquals(setOf(4L), TestBackend.current.wishlists[1L])
        compose.clickText("ម្រេចខ្ចី")
        compose.await { app.vm().currentRoute == "product/{id}" }
    }
}
