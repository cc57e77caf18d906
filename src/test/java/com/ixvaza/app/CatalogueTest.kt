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

    private fun gone(text: String) = compose.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun buyerHomeShowsCategoriesProductsStoresAndOpensThem() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("កសិដ្ឋានដារ៉ា")
        compose.waitForText("ត្រកួន")
        compose.onNodeWithContentDescription("ការជូនដំណឹង").performClick()
        compose.await { app.vm().currentRoute == "notifications" }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("បន្លែ")
        compose.clickText("បន្លែ")
        compose.await { app.vm().currentRoute?.startsWith("products") == true }
        compose.waitForText("ត្រកួន")
        gone("ស្វាយកែវរមៀត")
    }

    @Test
    fun productsNarrowBySearch() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ទំនិញ")
        compose.clickText("ទំនិញ")
        compose.waitForText("ស្វាយកែវរមៀត")
        compose.type("ស្វែងរកទំនិញ", "mango")
        gone("ត្រកួន")
        compose.waitForText("ស្វាយកែវរមៀត")
        assertEquals("products?categoryId={categoryId}&categoryName={categoryName}", app.vm().currentRoute)
    }

    @Test
    fun productDetailAddsToCartTogglesWishlistAndOpensRelated() {
        val app = compose.launchApp("buyer@market.example")
        compose.waitForText("ត្រកួន")
        compose.clickText("ត្រកួន")
        compose.waitForText("ស្តុក៖ 40 kg")
        compose.clickText("ដាក់ក្នុងកន្ត្រក")
        compose.await { app.vm().cartCount == 1 }
        compose.onNodeWithContentDescription("ចំណូលចិត្ត").performClick()
        compose.await { TestBackend.current.wishlists[1L] == setOf(1L) }
        compose.onNodeWithContentDescription("ដកចេញពីចំណូលចិត្ត").assertExists()
        compose.clickText("ទិញឥឡូវ")
        compose.await { app.vm().currentRoute == "cart" }
        assertEquals(2, app.vm().cartCount)
    }
}
