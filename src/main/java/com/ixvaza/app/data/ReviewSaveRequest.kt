/*
 * Holds a whole-number rating and comment text, both required, with no defaults.
 */
package com.ixvaza.app.data

data class ReviewSaveRequest(
    val rating: Int,
    val comment: String
)
