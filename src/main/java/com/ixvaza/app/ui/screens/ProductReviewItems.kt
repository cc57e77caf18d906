/*
 * Adds one lazy-list entry per review, each drawn as a card with 16 dp rounded corners whose
 * content comes from ProductReviewCardContent with the shared view model.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.ProductReview

internal fun LazyListScope.productReviewItems(items: List<ProductReview>, vm: AppViewModel) {
    items(items) { review ->
        Card(shape = RoundedCornerShape(16.dp)) {
            ProductReviewCardContent(review = review, vm = vm)
        }
    }
}
