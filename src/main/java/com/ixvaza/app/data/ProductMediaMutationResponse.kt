/*
 * Product media mutation result: ok flag, optional media and optional error.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.ProductMedia

data class ProductMediaMutationResponse(val ok: Boolean = false, val data: ProductMedia? = null, val error: String? = null)
