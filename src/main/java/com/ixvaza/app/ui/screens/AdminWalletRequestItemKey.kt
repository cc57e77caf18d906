package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.WalletRequest

private class AdminWalletRequestItemKey(
    private val key: (WalletRequest) -> Any,
    private val xs: List<WalletRequest>,
) : Function1<Int, Any> {
    /**
     * Maps a list index to that request's key; the index must lie within xs.
     */
    override fun invoke(p1: Int): Any = key(xs[p1])
}
