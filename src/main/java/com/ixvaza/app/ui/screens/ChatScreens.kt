/*
 * Shows a mode's conversation list, one conversation's thread with a send box, and a form that
 * starts a new conversation, all in Compose with screen-local state held in remember. Each screen
 * keeps its loading, error, busy and input values in its own states and passes those holders to
 * helper effects and actions, which fill or change them. The list and the thread restart their
 * effects when vm.realtimeRevision changes, so both follow realtime updates. A send or create
 * action is launched from a click after busy is set, and that action is handed the same states it
 * must update.
 */
package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatMessage
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.mediaUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The conversations of a mode (buyer, seller or admin) with their unread counts. */
@Composable
fun ChatConversationsScreen(vm: AppViewModel, mode: String, title: String?, onOpen: (Long) -> Unit, onNew: () -> Unit) {
    val loading = remember { mutableStateOf(false) }
    val rows = remember { mutableStateOf<List<ChatConversation>>(emptyList()) }
    val error = remember { mutableStateOf("") }
    // Both keyed effects start on first composition; after that, this one restarts only when mode
    // changes and the next one on each change of vm.realtimeRevision.
    LaunchedEffect(mode, block = ConversationsLoadEffect(loading, vm, mode, rows, error))
    LaunchedEffect(vm.realtimeRevision, block = ConversationsReloadEffect(loading, vm, mode, rows, error))
    Scaffold(topBar = {
        AppTopBar(title ?: vm.tr("សារ", "Messages"), actions = { TextButton(onNew) { Text(vm.tr("សំណួរថ្មី", "New question")) } })
    }) { pad ->
        val items = rows.value
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The error card comes first and stays until error is set to blank again, even if rows
            // arrive.
            if (error.value.isNotBlank()) item { NoticeCard(error.value, error = true) }
            // The empty card needs both an empty list and no load running, so during the first
            // load the list shows nothing instead of "No messages yet".
            if (items.isEmpty() && !loading.value) item { EmptyStateCard(vm.tr("មិនទាន់មានសារ", "No messages yet"), vm.tr("សួរហាង ឬក្រុមការងារ", "Ask a store or the support team")) }
            // Rows are keyed by conversation id, so a reload that reorders conversations keeps
            // each row's state with its conversation; every row gets a null content type.
            items(items.size, ConversationItemKey({ it.id }, items), ConversationContentType({ ConversationNoContentType(it) }, items)) { index ->
                ConversationItemContent(items, vm, mode, onOpen)(this, index)
            }
        }
    }
}

/** One conversation row: its title, last message and unread count. */
@Composable
fun ConversationCard(vm: AppViewModel, conversation: ChatConversation, mode: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(16.dp)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Unread conversations use bold and read ones semibold, so the title weight alone
                // shows which are unread.
                Text(conversation.title, fontWeight = if (conversation.unread > 0) FontWeight.Bold else FontWeight.SemiBold)
                // A null last message shows no line; a blank one is shown as "Image", since an
                // image-only message has no body text.
                conversation.last_message?.let { Text(it.ifBlank { vm.tr("រូបភាព", "Image") }, maxLines = 1, style = MaterialTheme.typography.bodySmall) }
            }
            // The badge appears only for a positive count; zero shows nothing.
            if (conversation.unread > 0) Badge { Text(conversation.unread.toString()) }
        }
    }
}

/** A conversation: its messages, marked read on opening, and a box to send text or an image. */
@Composable
fun ChatThreadScreen(vm: AppViewModel, id: Long, mode: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val loading = remember { mutableStateOf(false) }
    val conversation = remember { mutableStateOf<ChatConversation?>(null) }
    val messages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val busy = remember { mutableStateOf(false) }
    val previewImage = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }
    // Each load reads the conversation first, so its unread total already leaves this one out.
    LaunchedEffect(id) {
        // A failure to mark the thread read is ignored, so the messages still load.
        runCatching { vm.repository.readChat(id, mode) }
        ChatThreadLoadAction(loading, vm, id, mode, conversation, messages, error)(this)
    }
    LaunchedEffect(vm.realtimeRevision) {
        // Until the thread holds at least one message, a realtime change neither marks it read nor
        // refreshes it; this also keeps this effect's first launch from repeating the load already
        // started under id.
        if (messages.value.isEmpty()) return@LaunchedEffect
        runCatching { vm.repository.readChat(id, mode) }
        ChatThreadRefreshAction(loading, vm, id, mode, conversation, messages, error)(this)
    }
    Scaffold(topBar = { AppTopBar(conversation.value?.title ?: vm.tr("សារ", "Chat")) }, bottomBar = {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            error.value?.let { NoticeCard(it, error = true) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon turns primary once an image is picked, which is the only sign that an
                // attachment is waiting.
                IconButton({ picker.launch("image/*") }) { Icon(Icons.Outlined.Image, vm.tr("ភ្ជាប់រូបភាព", "Attach image"), tint = if (imageUri.value != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant) }
                OutlinedTextField(draft.value, { draft.value = it }, Modifier.weight(1f), label = { Text(vm.tr("សរសេរសារ", "Write a message")) })
                // The button is enabled only when nothing is being sent and there is text or an
                // image; busy is set before launching, so a second tap cannot start a second send.
                IconButton({
                    busy.value = true
                    error.value = null
                    scope.launch { ChatThreadSendAction(context, vm, imageUri, error, busy, id, mode, draft, loading, conversation, messages)(this) }
                }, enabled = !busy.value && (draft.value.isNotBlank() || imageUri.value != null)) { Icon(Icons.AutoMirrored.Outlined.Send, vm.tr("ផ្ញើ", "Send")) }
            }
        }
    }) { pad ->
        val items = messages.value
        // Messages are keyed by id, so appending new ones on a refresh keeps the rows already
        // shown.
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(items.size, ChatThreadKeyAt({ it.id }, items), ChatThreadContentTypeAt({ ChatThreadNoContentType(it) }, items)) { index ->
                ChatThreadItem(items, vm, previewImage)(this, index)
            }
        }
    }
    // The preview dialog exists only while previewImage holds a path; closing it by dismissal or
    // by its button sets it back to null.
    previewImage.value?.let { image ->
        AlertDialog(onDismissRequest = { previewImage.value = null }, confirmButton = { IconButton({ previewImage.value = null }, content = closeIcon) },
            text = { AsyncImage(model = mediaUrl(image), contentDescription = null, modifier = Modifier.fillMaxWidth().height(320.dp), contentScale = ContentScale.Fit) })
    }
}

/** One message: mine on the right, the other side's on the left, an image opens its preview. */
@Composable
fun ChatBubble(vm: AppViewModel, message: ChatMessage, onImageClick: (String) -> Unit) {
    // The side is chosen from message.mine alone: true aligns to the end, false to the start, and
    // the colour changes with it.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (message.mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(shape = RoundedCornerShape(14.dp), color = if (message.mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.widthIn(max = 300.dp)) {
            Column(Modifier.padding(10.dp)) {
                // The sender label appears only on the other side's messages, since the user's own
                // need none.
                if (!message.mine) Text(message.sender_label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                // An image shows only when the type is "image" and a path is present; an image
                // message with no path shows no image.
                message.attachment_path?.takeIf { message.message_type == "image" }?.let { path ->
                    AsyncImage(model = mediaUrl(path), contentDescription = vm.tr("រូបភាព", "Image"), modifier = Modifier.fillMaxWidth().height(160.dp).clickable { onImageClick(path) }, contentScale = ContentScale.Crop)
                }
                // A blank body is left out, so an image-only message shows just the picture and
                // the time.
                if (message.body.isNotBlank()) Text(message.body)
                Text(message.time, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** Starts a conversation about a product, store or order, or a support question. */
@Composable
fun ChatStartScreen(model: AppViewModel, mode: String, entityType: String, entityId: Long, fallbackTitle: String, onBack: () -> Unit, onOpen: (Long) -> Unit) {
    val context = LocalContext.current
    // The subject starts as fallbackTitle, and the user may edit it; the top bar keeps showing
    // fallbackTitle as its subtitle.
    val subject = remember { mutableStateOf(fallbackTitle) }
    val body = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }
    Scaffold(topBar = { AppTopBar(model.tr("សារថ្មី", "New message"), fallbackTitle) }) { pad ->
        Column(Modifier.padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (error.value.isNotBlank()) NoticeCard(error.value, error = true)
            OutlinedTextField(subject.value, { subject.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("ប្រធានបទ", "Subject")) })
            OutlinedTextField(body.value, { body.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("សារ", "Message")) }, minLines = 3)
            // The label turns to "Image chosen" once an image is picked; picking again replaces
            // that image.
            OutlinedButton({ picker.launch("image/*") }) { Text(if (imageUri.value == null) model.tr("ភ្ជាប់រូបភាព", "Attach image") else model.tr("បានជ្រើសរូប", "Image chosen")) }
            // Clicks go through only when nothing is being sent and there is a body or an image; a
            // subject alone is not enough.
            Button({
                busy.value = true
                error.value = ""
                // On the main dispatcher, since a created conversation opens.
                scope.launch(Dispatchers.Main) { ChatStartCreate(context, model, mode, entityType, entityId, imageUri, error, busy, subject, body, entityType, onOpen)(this) }
            }, Modifier.fillMaxWidth(), enabled = !busy.value && (body.value.isNotBlank() || imageUri.value != null)) { Text(model.tr("ផ្ញើ", "Send")) }
        }
    }
}
