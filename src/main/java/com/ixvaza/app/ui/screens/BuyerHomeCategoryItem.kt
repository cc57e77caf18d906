/*
 * Backs one lazy list row: invoke takes the entry at the given index and shows it as a chip, and
 * the click passes the category id and the same model.categoryLabel text to openProducts.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Category

// Category chip renderer; a click opens the products of the category.
class BuyerHomeCategoryItem(private val items: List<Any?>, private val openProducts: (Any?, Any?) -> Unit, private val model: AppViewModel) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the entry is not a Category.
        val category = items[index] as Category
        AssistChip(
            onClick = { openProducts(category.id, model.categoryLabel(category)) },
            label = { Text(model.categoryLabel(category)) },
            leadingIcon = { Text(category.name.take(1)) }
        )
    }
}
