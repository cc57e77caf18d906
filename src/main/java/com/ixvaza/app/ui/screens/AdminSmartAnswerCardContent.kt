/*
 * Renders one admin FAQ card: its intent with an active or disabled pill, its keywords, a
 * three-line preview of the answer and, for active entries only, a Disable button. The button runs
 * the repository call in the caller's coroutine scope and writes its outcome into the shared rows
 * and error states that the caller owns.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminChatFaq
import com.ixvaza.app.ui.components.StatusPill

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AdminSmartAnswerCardContent(
    faq: AdminChatFaq,
    model: AppViewModel,
    scope: CoroutineScope,
    error: MutableState<String?>,
    rows: MutableState<List<AdminChatFaq>>
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            Text(faq.intent, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // Only is_active == 1 counts as active; 0 or any other value shows "disabled".
            StatusPill(if (faq.is_active == 1) "active" else "disabled")
        }
        // Prefers Khmer keywords whatever the UI language, then English, then an empty line when
        // both are null.
        Text(faq.keywords_km ?: faq.keywords_en ?: "", style = MaterialTheme.typography.bodySmall)
        // Khmer UI shows the Khmer answer; otherwise English, falling back to Khmer when missing
        Text(
            if (model.language == "km") faq.answer_km else faq.answer_en ?: faq.answer_km,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        // Disabled entries get no button, so there is no way to re-enable from this card.
        if (faq.is_active == 1) {
            TextButton(onClick = {
                scope.launch {
                    // A thrown exception lands in onFailure; a server reply with ok false lands in
                    // the else branch below.
                    runCatching { model.repository.adminChatFaqDisable(faq.id) }
                        .onSuccess {
                            if (it.ok) {
                                // Updates the list locally without reloading: only the row with
                                // the same id is copied with is_active 0, so this card then shows
                                // "disabled" and loses its button.
                                rows.value = rows.value.map { a -> if (a.id == faq.id) a.copy(is_active = 0) else a }
                            } else error.value = it.error
                        }.onFailure { error.value = it.message }
                }
            }) {
                // Tints the button label in the theme's error color to mark the action as
                // destructive.
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.error) {
                    Text(if (model.language == "km") "បិទ" else "Disable")
                }
            }
        }
    }
}
