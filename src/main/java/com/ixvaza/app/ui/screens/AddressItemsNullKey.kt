package com.ixvaza.app.ui.screens

/**
 * Gives every item a null key, so no custom key is supplied.
 */
internal val AddressItemsNullKey: (Any?) -> Nothing? = { null }
