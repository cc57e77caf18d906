/*
 * Checks the buyer's home and product list. Seeded stores, products and categories must appear,
 * the notifications button and a category must open their screens, and search must filter the
 * product list without leaving it. Both tests start signed in through launchApp and follow
 * navigation through app.vm().currentRoute.
 */
package com.ixvaza.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
class CatalogueTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closesApp = ClosesApp()

    @Test
    fun buyerHomeShowsCategoriesProductsStoresAndOpensThem() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("កសិដ្ឋានដារ៉ា")
        compose.waitForText("ត្រកួន")
        compose.onNodeWithContentDescription("ការជូនដំណឹង").performClick()
        compose.await { app.vm().currentRoute == "notifications" }
        // Going back from notifications returns to home, where the category is then clicked.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("បន្លែ")
        compose.clickText("បន្លែ")
        // Only the prefix is checked, because the products route carries category query
        // placeholders.
        compose.await { app.vm().currentRoute?.startsWith("products") == true }
        compose.waitForText("ត្រកួន")
        // The category filter hides a product from another category.
        compose.gone("ស្វាយកែវរមៀត")
    }

    @Test
    fun productsNarrowBySearch() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ទំនិញ")
        compose.clickText("ទំនិញ")
        compose.waitForText("ស្វាយកែវរមៀត")
        // The search narrows the list in place: one product goes and the matching one stays, while
        // the route below is still the list's pattern.
        compose.type("ស្វែងរកទំនិញ", "mango")
        compose.gone("ត្រកួន")
        compose.waitForText("ស្វាយកែវរមៀត")
        assertEquals("products?categoryId={categoryId}&categoryName={categoryName}", app.vm().currentRoute)
    }
}
