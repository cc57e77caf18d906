/*
 * Shared, stateless Compose pieces for the screens: a section title, a status pill whose color
 * depends on the status text, an info or error notice card, an empty-state card and a page
 * scaffold with a back arrow. Each reads its colors and text styles from the current
 * MaterialTheme, so they follow the active theme with no extra code. The scaffold lays out only
 * the top bar and hands its inner padding to the caller's content.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.components.StatusPill

@Composable
fun SectionHeader(text: String) {
    // The 12dp top padding is larger than the 4dp bottom padding, so the header sits apart from
    // the group above it and close to the rows it labels.
    Text(text, Modifier.padding(top = 12.dp, bottom = 4.dp), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

/** A status as a pill, red for the statuses that end a process badly. */
@Composable
fun StatusChip(status: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        // Matching is exact and case-sensitive. "failed" gets the error color, but "Failed" or any
        // status outside the four-item list gets the primary color.
        StatusPill(status, if (status in listOf("cancelled", "rejected", "disabled", "failed")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
    }
}

@Composable
fun NoticeCard(text: String, error: Boolean = false, modifier: Modifier = Modifier) {
    // The error flag picks both the container color and, below, the matching text color. This
    // keeps each text color on the background it is meant for.
    Card(
        modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (error) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.primaryContainer),
    ) {
        Text(text, Modifier.padding(14.dp), color = if (error) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onPrimaryContainer)
    }
}

@Composable
fun EmptyStateCard(title: String, body: String, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp)) {
        Column(Modifier.padding(18.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            // The body uses the softer onSurfaceVariant color, so the bold title reads first.
            Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Scaffold of a manager page with a title and a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManagementScaffold(title: String, model: AppViewModel, back: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // content receives the Scaffold's inner padding, and callers must apply it or their first rows
    // draw under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = back) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, model.tr("ត្រឡប់", "Back")) } },
            )
        },
        content = content,
    )
}
