/*
 * Request body carrying a store's verified and featured flags as integers.
 */
package com.ixvaza.app.data

data class AdminStoreVerifyRequest(
    val is_verified: Int,
    val is_featured: Int
)
