/*
 * Request body naming one action as a free-form string.
 */
package com.ixvaza.app.data

data class AdminTelegramActionRequest(
    val action: String
)
