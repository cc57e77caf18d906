/*
 * Renders one entry of a lazy list of wallet requests as a Card, looking the request up by index
 * and passing it to AdminWalletRequestCardContent with the shared scope, view model and states.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.WalletRequest
import kotlinx.coroutines.CoroutineScope

internal class AdminWalletRequestItem(
    private val items: List<WalletRequest>,
    private val refreshScope: CoroutineScope,
    private val vm: AppViewModel,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<WalletRequest>>,
    private val noteFor: MutableState<Pair<WalletRequest, String>?>,
) {
    /**
     * Takes the LazyItemScope and an index so it can serve as a lazy list item callback; the index
     * must lie within items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reads the plain items snapshot by index; the mutable rows is only passed on to the card
        // content.
        val request = items[index]
        Card {
            AdminWalletRequestCardContent(
                request, refreshScope, vm, error, rows, noteFor,
            )
        }
    }
}
