package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.WalletRequest
import kotlinx.coroutines.CoroutineScope

internal class AdminWalletRequestItem(
    private val rows: List<WalletRequest>,
    private val refreshScope: CoroutineScope,
    private val vm: AppViewModel,
    private val errText: MutableState<String?>,
    private val rows2: MutableState<List<WalletRequest>>,
    private val noteFor: MutableState<Pair<WalletRequest, String>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Reads the plain rows snapshot by index; the mutable rows2 is only passed on to the card
        // content.
        val wr = rows[i]
        Card {
            AdminWalletRequestCardContent(
                wr, refreshScope, vm, errText, rows2, noteFor,
            )
        }
    }
}
