/*
 * Draws one admin user row in a lazy list. It takes the user at the given index and wraps its card
 * content, passing on the shared error and rows state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.User

import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.AdminUserItem(
    items: List<User>,
    index: Int,
    coroutineScope: CoroutineScope,
    vm: AppViewModel,
    error: MutableState<String?>,
    rows: MutableState<List<User>>,
) {
    // Throws if index is outside items, so callers must pass the list that the index came from.
    val user = items[index]
    Card {
        AdminUsersProCardContent(user, coroutineScope, vm, error, rows)
    }
}
