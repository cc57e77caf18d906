package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.WalletRequest

private class AdminWalletRequestItemKey(
    private val key: (WalletRequest) -> Any,
    private val items: List<WalletRequest>,
) : Function1<Int, Any> {
    /**
     * Maps a list index to that request's key; the index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
