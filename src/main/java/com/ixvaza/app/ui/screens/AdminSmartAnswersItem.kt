/*
 * Builds the smart-answer rows of a lazy list. Each AdminChatFaq becomes a full-width card with
 * rounded corners, and the caller's content lambda draws its body in the card's column scope. The
 * edit state is shared with the caller, which reads it to know which entry was picked.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.data.AdminChatFaq

// One clickable card per smart answer; clicking a card opens it for editing.
internal fun LazyListScope.adminSmartAnswerItems(
    items: List<AdminChatFaq>,
    edit: MutableState<AdminChatFaq?>,
    content: @Composable ColumnScope.(AdminChatFaq) -> Unit,
) {
    // No key is given, so rows are tracked by their position in the list.
    items(items) { faq ->
        Card(
            Modifier.fillMaxWidth().clickable { edit.value = faq },
            shape = RoundedCornerShape(18.dp),
        ) {
            // The faq passed here is the same one a click writes into edit.
            content(faq)
        }
    }
}
