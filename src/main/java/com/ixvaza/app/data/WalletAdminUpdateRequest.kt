/*
 * Admin wallet update body with a required status and a note that defaults to empty.
 */
package com.ixvaza.app.data

data class WalletAdminUpdateRequest(
    val status: String,
    val admin_note: String = ""
)
