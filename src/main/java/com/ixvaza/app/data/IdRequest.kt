/*
 * Request body carrying one Long id.
 */
package com.ixvaza.app.data

data class IdRequest(val id: Long)
