/*
 * Groups lists of categories, products and stores, each defaulting to empty.
 */
package com.ixvaza.app.model

data class HomeData(
    val categories: List<Category> = emptyList(),
    val products: List<Product> = emptyList(),
    val stores: List<Store> = emptyList()
)
