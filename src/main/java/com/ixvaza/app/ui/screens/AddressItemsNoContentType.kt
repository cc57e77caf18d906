package com.ixvaza.app.ui.screens

/**
 * Gives every item a null content type, so no custom content type is supplied.
 */
internal val AddressItemsNoContentType: (Any?) -> Nothing? = { null }
