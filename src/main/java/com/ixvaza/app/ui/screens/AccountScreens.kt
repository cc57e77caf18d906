/*
 * Account screens for the signed-in user: profile editing, the wallet overview, the top-up and
 * withdraw request flow, and the notification list. Each screen keeps its form fields and loaded
 * data in remembered state and loads through model.repository inside a LaunchedEffect. Sending
 * goes through helpers such as launchProfileSave, submitWalletRequest and loadNotifications, which
 * receive the state holders and a remembered coroutine scope. The wallet and notification screens
 * key their loading on model.realtimeRevision, so every change of that value reloads them; the
 * request screen loads its configuration only once. Visible texts pass through model.tr as a Khmer
 * and an English pair.
 */
package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.WalletEvidenceRequest
import com.ixvaza.app.data.WalletResponse
import com.ixvaza.app.model.AppNotification
import com.ixvaza.app.model.KhqrRecipient
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.model.WalletRequestConfig
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.CambodiaLocationPicker
import com.ixvaza.app.ui.components.CambodiaLocationSelection
import com.ixvaza.app.ui.components.CurrentLocationButton
import com.ixvaza.app.ui.components.StatusPill
import com.ixvaza.app.ui.components.formatMoney
import com.ixvaza.app.util.imageUriToDataUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The signed-in user's profile: contact details, location, visibility, avatar and cover. */
@Composable
fun ProfileScreen(model: AppViewModel, onBack: () -> Unit) {
    // Every field below is seeded once from model.user on entering composition. The remember calls
    // have no key, so a later change of model.user does not refill the form.
    val user = model.user
    val context = LocalContext.current
    val name = remember { mutableStateOf(user?.name.orEmpty()) }
    val email = remember { mutableStateOf(user?.email.orEmpty()) }
    val phone = remember { mutableStateOf(user?.phone.orEmpty()) }
    val telegram = remember { mutableStateOf(user?.telegram_chat_id.orEmpty()) }
    val contactAddress = remember { mutableStateOf(user?.contact_address.orEmpty()) }
    // Only the province code and province name are taken from the user when seeding the location
    // picker.
    val location = remember { mutableStateOf(CambodiaLocationSelection(user?.province_code.orEmpty(), provinceName = user?.contact_province.orEmpty())) }
    // A user with no saved coordinates starts at 0.0, 0.0 until the GPS button sets new ones.
    val latitude = remember { mutableStateOf(user?.latitude ?: 0.0) }
    val longitude = remember { mutableStateOf(user?.longitude ?: 0.0) }
    // Holds one of the two values offered by the chips below; a missing value starts as private.
    val visibility = remember { mutableStateOf(user?.location_visibility ?: "private") }
    val avatarUri = remember { mutableStateOf<Uri?>(null) }
    val coverUri = remember { mutableStateOf<Uri?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // A cancelled picker returns null, which clears any earlier choice.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { avatarUri.value = it }
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { coverUri.value = it }
    Scaffold(topBar = { AppTopBar(model.tr("ព័ត៌មានផ្ទាល់ខ្លួន", "Profile")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Messages from the GPS button and from saving show as a card at the top of the list.
            message.value?.let { item { NoticeCard(it) } }
            item { OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("ឈ្មោះ", "Name")) }) }
            item { OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("អ៊ីមែល", "Email")) }) }
            item { OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("លេខទូរស័ព្ទ", "Phone")) }) }
            item { OutlinedTextField(telegram.value, { telegram.value = it }, Modifier.fillMaxWidth(), label = { Text("Telegram chat ID") }) }
            item { OutlinedTextField(contactAddress.value, { contactAddress.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("អាសយដ្ឋានទំនាក់ទំនង", "Contact address")) }) }
            item { CambodiaLocationPicker(model, location.value, { location.value = it }, requireVillage = false) }
            // The GPS button writes the coordinates straight into state, and its failure text goes
            // to the notice card.
            item { CurrentLocationButton(Modifier.fillMaxWidth(), model.tr("ប្រើទីតាំង GPS បច្ចុប្បន្ន", "Use current GPS"), { lat, lng -> latitude.value = lat; longitude.value = lng }, { message.value = it }) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("private" to model.tr("ឯកជន", "Private"), "public" to model.tr("សាធារណៈ", "Public")).forEach { (value, label) ->
                        FilterChip(visibility.value == value, { visibility.value = value }, { Text(label) })
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The labels only report whether an image was chosen; the chosen Uri is passed
                    // along on Save.
                    OutlinedButton({ avatarPicker.launch("image/*") }) { Text(if (avatarUri.value == null) model.tr("រូបប្រូហ្វាល", "Avatar") else model.tr("បានជ្រើសរូប", "Avatar chosen")) }
                    OutlinedButton({ coverPicker.launch("image/*") }) { Text(if (coverUri.value == null) model.tr("រូបគម្រប", "Cover") else model.tr("បានជ្រើសគម្រប", "Cover chosen")) }
                }
            }
            // Save stays disabled while busy is set or while the name is blank.
            item {
                Button({
                    // Hands every state holder and the scope to launchProfileSave. The province
                    // name goes in a new mutableStateOf built at click time, holding the selection
                    // as it is at that moment.
                    launchProfileSave(context, name, email, phone, telegram, contactAddress, mutableStateOf(location.value.provinceName), latitude, longitude, visibility, avatarUri, coverUri, model, message, busy, scope)
                }, Modifier.fillMaxWidth(), enabled = !busy.value && name.value.isNotBlank()) { Text(model.tr("រក្សាទុក", "Save")) }
            }
        }
    }
}

/** The wallet: balance, top-up and withdraw, the requests and the transactions. */
@Composable
fun WalletProScreen(model: AppViewModel, onBack: () -> Unit, onTopUp: () -> Unit, onWithdraw: () -> Unit, onRequestSubmitted: (String, Long) -> Unit) {
    // Starts as an empty WalletResponse, so until the first load succeeds the balance falls back
    // to model.walletBalance.
    val wallet = remember { mutableStateOf(WalletResponse()) }
    val requests = remember { mutableStateOf<List<WalletRequest>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Runs on entry and again on each change of realtimeRevision. Both calls share one
    // runCatching, so if wallet() throws, the request list is not fetched and the previous data
    // stays on screen beside the error.
    LaunchedEffect(model.realtimeRevision) {
        runCatching { wallet.value = model.repository.wallet(); requests.value = model.repository.walletRequests().data }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(model.tr("កាបូប", "Wallet")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            (error.value ?: wallet.value.error)?.let { item { NoticeCard(it, error = true) } }
            item {
                Card(shape = RoundedCornerShape(20.dp)) {
                    Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(model.tr("សមតុល្យ", "Balance"))
                        // Currency and balance come from the loaded wallet; while its data is null
                        // they fall back to KHR and model.walletBalance.
                        Text(formatMoney(wallet.value.data?.currency ?: "KHR", wallet.value.data?.balance ?: model.walletBalance), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(onTopUp) { Text(model.tr("បញ្ចូលប្រាក់", "Top up")) }
                            OutlinedButton(onWithdraw) { Text(model.tr("ដកប្រាក់", "Withdraw")) }
                        }
                    }
                }
            }
            // The section headers appear only when their lists are non-empty, so an empty wallet
            // shows just the balance card.
            if (requests.value.isNotEmpty()) item { SectionHeader(model.tr("សំណើ", "Requests")) }
            // Keys are prefixed with request or transaction, so equal ids from the two lists never
            // collide in one LazyColumn. The supporting line shows the admin note, else the
            // evidence request note, else the creation time.
            items(requests.value, { "request ${it.id}" }) { r ->
                ListItem(
                    headlineContent = { Text("${r.request_number} · ${formatMoney(r.currency, r.amount)}") },
                    supportingContent = { Text(r.admin_note ?: r.evidence_request_note ?: r.created_at.orEmpty()) },
                    leadingContent = { WalletRequestIcon(r) },
                    trailingContent = { StatusPill(r.status) },
                    // A pending top-up still waiting for its evidence can be continued.
                    modifier = if (r.status == "pending" && r.request_type == "topup" && r.evidence_submitted_at == null) Modifier.clickable(onClick = WalletContinueAction(r, onRequestSubmitted)) else Modifier,
                )
            }
            if (wallet.value.transactions.isNotEmpty()) item { SectionHeader(model.tr("ប្រតិបត្តិការ", "Transactions")) }
            // The supporting line joins type, note and time and skips any null ones, so a
            // transaction without a note shows only its type and time.
            items(wallet.value.transactions, { "transaction ${it.id}" }) { t ->
                ListItem(headlineContent = { Text(formatMoney(t.currency, t.amount)) }, supportingContent = { Text(listOfNotNull(t.type, t.note, t.created_at).joinToString(" · ")) })
            }
        }
    }
}

/**
 * A top-up or withdrawal: amount, payment method, and for a withdrawal the account to pay and its
 * QR. A top-up then shows whom to pay and takes the transfer's evidence.
 */
@Composable
fun WalletRequestScreen(model: AppViewModel, type: String, initialAmount: Long, onBack: () -> Unit, onSubmitted: () -> Unit) {
    // Any type other than withdraw is treated as a top-up.
    val isTopup = type != "withdraw"
    val context = LocalContext.current
    val config = remember { mutableStateOf(WalletRequestConfig()) }
    // An initialAmount of 0 or less leaves the field empty.
    val amount = remember { mutableStateOf(if (initialAmount > 0) initialAmount.toString() else "") }
    val method = remember { mutableStateOf("") }
    val accountName = remember { mutableStateOf(model.user?.name.orEmpty()) }
    val accountNumber = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val qrUri = remember { mutableStateOf<Uri?>(null) }
    // Once created holds a request, the list shows the evidence step instead of the request form.
    val created = remember { mutableStateOf<WalletRequest?>(null) }
    val recipient = remember { mutableStateOf<KhqrRecipient?>(null) }
    val reference = remember { mutableStateOf("") }
    val proof = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val qrPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { qrUri.value = it }
    // The proof is kept as the data URL returned by imageUriToDataUrl, not as the Uri, so the send
    // button can test it for blankness.
    val proofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { proof.value = imageUriToDataUrl(context, it) }
    // Runs once per entry. The first payment method is preselected only if none is chosen yet. A
    // config with no methods leaves the choice blank, which keeps the send button disabled.
    LaunchedEffect(Unit) {
        runCatching { model.repository.walletRequests() }.onSuccess { response ->
            config.value = response.config
            if (method.value.isBlank()) method.value = response.config.payment_methods.firstOrNull()?.code.orEmpty()
        }.onFailure { error.value = it.message }
    }
    Scaffold(topBar = { AppTopBar(if (isTopup) model.tr("បញ្ចូលប្រាក់", "Top up") else model.tr("ដកប្រាក់", "Withdraw")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { NoticeCard(it, error = true) } }
            val request = created.value
            // Evidence step: whom to pay, shown only when a recipient is set, followed by a
            // transfer reference and a receipt photo.
            if (request != null) {
                recipient.value?.let { payTo -> item { PaymentRecipientDetails(model, payTo) } }
                item { OutlinedTextField(reference.value, { reference.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("លេខយោងផ្ទេរប្រាក់", "Transfer reference")) }) }
                item { OutlinedButton({ proofPicker.launch("image/*") }) { Text(if (proof.value.isBlank()) model.tr("ជ្រើសរូបបង្កាន់ដៃ", "Choose receipt photo") else model.tr("បានជ្រើសរូប", "Photo chosen")) } }
                item {
                    Button({
                        // busy disables the button until the call ends and is reset after both
                        // success and failure.
                        busy.value = true
                        // On the main dispatcher, since sent evidence goes back to the wallet.
                        scope.launch(Dispatchers.Main) {
                            // The reference is trimmed, and either a reference or a photo is
                            // enough to enable sending. A response with ok false shows its error
                            // and stays on this step.
                            runCatching { model.repository.submitWalletEvidence(request.id, WalletEvidenceRequest(reference.value.trim(), proof.value)) }
                                .onSuccess { if (it.ok) onSubmitted() else error.value = it.error }.onFailure { error.value = it.message }
                            busy.value = false
                        }
                    }, Modifier.fillMaxWidth(), enabled = !busy.value && (reference.value.isNotBlank() || proof.value.isNotBlank())) { Text(model.tr("ផ្ញើភស្តុតាង", "Send evidence")) }
                }
                // Returning here leaves out the request form while the evidence step is shown.
                return@LazyColumn
            }
            item {
                // Only positive limits are shown. A minimum of 1000 with a maximum of 0 shows just
                // the formatted 1000, and two zero limits leave the line empty.
                val limits = listOf(config.value.min_amount, config.value.max_amount).filter { it > 0 }.joinToString(" – ") { formatMoney(config.value.currency, it) }
                // Non-digits are dropped as they are typed, so the amount is always a whole
                // number.
                OutlinedTextField(amount.value, { amount.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text(model.tr("ចំនួនទឹកប្រាក់", "Amount")) }, supportingText = { Text(limits) })
            }
            item { SectionHeader(model.tr("វិធីបង់ប្រាក់", "Payment method")) }
            // methods is typed as List<Any> for the item helpers; the key lambda casts each entry
            // back to PaymentMethodOption and keys it by its code.
            val methods: List<Any> = config.value.payment_methods
            items(methods.size, WalletRequestItemKey({ (it as com.ixvaza.app.model.PaymentMethodOption).code }, methods)::invoke, WalletRequestItemContentType(WalletRequestItemsNoContentType, methods)) { index ->
                WalletRequestItemContent(config.value.payment_methods, method).content(this, index)
            }
            // Only a withdrawal asks where to pay out: account name, account number and a payout
            // QR image.
            if (!isTopup) {
                item { OutlinedTextField(accountName.value, { accountName.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("ឈ្មោះគណនី", "Account name")) }) }
                item { OutlinedTextField(accountNumber.value, { accountNumber.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("លេខគណនី", "Account number")) }) }
                item { OutlinedButton({ qrPicker.launch("image/*") }) { Text(if (qrUri.value == null) model.tr("រូប QR ទទួលប្រាក់", "Payout QR image") else model.tr("បានជ្រើស QR", "QR chosen")) } }
            }
            item { OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text(model.tr("កំណត់ចំណាំ", "Note")) }) }
            item {
                Button({
                    busy.value = true
                    // Clears the last error before a new attempt, so a stale message does not stay
                    // beside the result.
                    error.value = null
                    // On the main dispatcher, since a sent withdrawal goes back to the wallet.
                    scope.launch(Dispatchers.Main) {
                        // An amount that fails to parse is sent as 0.0. The enabled check below
                        // requires a non-blank amount and a chosen method before this can run.
                        submitWalletRequest(isTopup, context, qrUri, model, type, amount.value.toDoubleOrNull() ?: 0.0, method, accountName, accountNumber, note, onSubmitted, created, recipient, error, busy)
                    }
                }, Modifier.fillMaxWidth(), enabled = !busy.value && amount.value.isNotBlank() && method.value.isNotBlank()) { Text(model.tr("ផ្ញើសំណើ", "Send request")) }
            }
        }
    }
}

/** Notifications, newest first: a tap marks one read and opens its page; all can be marked read. */
@Composable
fun NotificationsProScreen(model: AppViewModel, onBack: () -> Unit) {
    val notes = remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    val unread = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Reloads on entry and whenever model.realtimeRevision changes.
    LaunchedEffect(model.realtimeRevision) { loadNotifications(model, notes, unread) }
    // The Mark all read action shows only while the unread count is above zero. Its call runs
    // inside runCatching, so an exception does not escape the coroutine.
    Scaffold(topBar = {
        AppTopBar(model.tr("ការជូនដំណឹង", "Notifications"), actions = {
            if (unread.intValue > 0) TextButton({ scope.launch { runCatching { markAllNotificationsRead(model, scope, notes, unread) } } }) { Text(model.tr("អានទាំងអស់", "Mark all read")) }
        })
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty list shows the empty-state card, which is also what appears before the
            // first load finishes.
            if (notes.value.isEmpty()) item { EmptyStateCard(model.tr("មិនទាន់មានការជូនដំណឹង", "No notifications yet"), model.tr("ព័ត៌មានថ្មីនឹងនៅទីនេះ", "News will show here")) }
            // Items are keyed by notification id, so a reload keeps each card's identity.
            items(notes.value, { it.id }) { note ->
                val isUnread = note.read_at == null
                // The tap handler gets whether the note was unread when drawn, together with the
                // state it may update.
                Card(Modifier.fillMaxWidth().clickable(onClick = NotificationTapAction(isUnread, scope, note, model, notes, unread)), shape = RoundedCornerShape(16.dp)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // title_en falls back to title, so a note with no English title shows
                            // the same text in both languages; the message below falls back the
                            // same way.
                            Text(model.tr(note.title, note.title_en ?: note.title), Modifier.weight(1f), fontWeight = if (isUnread) FontWeight.Bold else FontWeight.Normal)
                            if (isUnread) UnreadBadgeLabel(model)
                        }
                        Text(model.tr(note.message, note.message_en ?: note.message))
                        // The T separator of an ISO-style timestamp is shown as a space.
                        note.created_at?.let { Text(it.replace('T', ' '), style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}
