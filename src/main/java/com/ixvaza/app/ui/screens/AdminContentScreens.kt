/*
 * Compose screens let admins manage delivery companies, agriculture news, chat auto-reply answers,
 * market prices, the Telegram bot and reviews. Each list screen keeps its rows, a load error and
 * the row being edited in remembered state, and reloads whenever model.realtimeRevision changes.
 * Tapping add or a card puts a row into the edit state, which opens AdminFormDialog with one text
 * state per editable field. The save lambda builds a save request from the trimmed fields plus the
 * row's unedited values, and on success clears the edit state and reloads the list. Card actions
 * are handed the screen's scope, error and rows states.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminChatFaq
import com.ixvaza.app.data.AdminChatFaqSaveRequest
import com.ixvaza.app.data.AdminDeliveryProvider
import com.ixvaza.app.data.AdminTelegramResponse
import com.ixvaza.app.data.AdminTelegramStatus
import com.ixvaza.app.data.AdminDeliveryProviderSaveRequest
import com.ixvaza.app.data.AdminMarketPrice
import com.ixvaza.app.data.AdminMarketPriceSaveRequest
import com.ixvaza.app.data.AdminNewsArticle
import com.ixvaza.app.data.AdminReviewItem
import com.ixvaza.app.data.AdminNewsSaveRequest
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.StatusPill
import com.ixvaza.app.ui.components.formatMoney
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** An admin list screen: its title with an add button, the error line, then the rows. */
@Composable
private fun AdminListScaffold(vm: AppViewModel, title: String, error: MutableState<String?>, onAdd: () -> Unit, rows: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    // The add action sits in the top bar, and the LazyColumn takes the Scaffold padding so the
    // first row starts below that bar.
    Scaffold(topBar = { AppTopBar(title, actions = { IconButton(onAdd) { Icon(Icons.Filled.Add, vm.tr("បន្ថែម", "Add")) } }) }) { pad ->
        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(12.dp, 10.dp, 12.dp, 92.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The error shows as the first list item, above every row, only while it is non-null;
            // setting it back to null removes that item.
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // rows runs inside the LazyColumn's scope, so callers add their entries directly with
            // item and items.
            rows()
        }
    }
}

/**
 * Adds or edits one admin row: a text field per (label, value) pair, and save, which answers null
 * when it worked or the message to show.
 */
@Composable
private fun AdminFormDialog(vm: AppViewModel, title: String, fields: List<Pair<String, MutableState<String>>>, onDismiss: () -> Unit, save: suspend () -> String?) {
    // Saves run in this dialog's scope, so a save still in flight is cancelled when the dialog
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // saving blocks further taps on Save while a save is running.
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This is the last save's result message. A successful save writes null, which
                // hides it.
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Each field writes straight into the caller's MutableState, so the caller's save
                // lambda reads the edited values without a callback. Save stays disabled while the
                // first field is blank. The first pair is therefore the required one, and fields
                // must not be empty, because first() throws on an empty list.
                fields.forEach { (label, value) -> OutlinedTextField(value.value, { value.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }) }
            }
        },
        confirmButton = {
            Button({
                // This is set before the launch, so the button is disabled from the next
                // recomposition.
                saving.value = true
                // A normal return goes into message as is: null clears it and a string shows it. A
                // thrown exception shows its message, or the fallback text when it has none.
                // saving is reset in both cases.
                scope.launch { message.value = runCatching { save() }.getOrElse { it.message ?: vm.tr("មិនអាចរក្សាទុកបាន", "Could not save") }; saving.value = false }
            }, enabled = !saving.value && fields.first().second.value.isNotBlank()) { Text(vm.tr("រក្សាទុក", "Save")) }
        },
        dismissButton = { TextButton(onDismiss) { Text(vm.tr("បោះបង់", "Cancel")) } },
    )
}

/** Delivery companies: each card opens its editor; an active one can be disabled. */
@Composable
fun AdminDeliveryCompaniesScreen(model: AppViewModel) {
    // The list starts empty and is filled by loadDeliveryProviders, which also receives error.
    val rows = remember { mutableStateOf<List<AdminDeliveryProvider>>(emptyList()) }
    // A non-null value opens the editor. A default AdminDeliveryProvider with id 0 means a new
    // company.
    val edit = remember { mutableStateOf<AdminDeliveryProvider?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // This runs on first composition and again each time model.realtimeRevision changes.
    LaunchedEffect(model.realtimeRevision) { loadDeliveryProviders(scope, model, rows, error) }
    AdminListScaffold(model, model.tr("ក្រុមហ៊ុនដឹកជញ្ជូន", "Delivery Companies"), error, { edit.value = AdminDeliveryProvider() }) {
        val list = rows.value
        // Items are keyed by id, so a row keeps its item state when a reload returns the list in
        // another order.
        items(list.size, { list[it].id }, AdminDeliveryCompanyItemType({ "provider" }, list)) { index ->
            with(AdminDeliveryCompanyItem(list, edit, model, scope, error, rows)) { Item(index) }
        }
    }
    // The dialog shows whenever edit holds a provider, and dismissing it sets edit back to null.
    edit.value?.let { provider ->
        val name = remember(provider) { mutableStateOf(provider.name) }
        val nameEn = remember(provider) { mutableStateOf(provider.name_en.orEmpty()) }
        val code = remember(provider) { mutableStateOf(provider.code) }
        // The fee is shown cut to a whole number: 2500.75 becomes "2500". A null fee gives an
        // empty field.
        val fee = remember(provider) { mutableStateOf(provider.default_fee?.toLong()?.toString().orEmpty()) }
        // An id of 0 gives the add title, and any other id gives the edit title.
        AdminFormDialog(model, if (provider.id == 0L) model.tr("បន្ថែមក្រុមហ៊ុន", "Add company") else model.tr("កែក្រុមហ៊ុន", "Edit company"),
            listOf(model.tr("ឈ្មោះ", "Name") to name, "English name" to nameEn, model.tr("កូដ", "Code") to code, model.tr("តម្លៃដឹក (៛)", "Fee (KHR)") to fee), { edit.value = null }) {
            // Only the name, English name, code and fee are edited. The icon, descriptions,
            // tracking template, active flag and sort order are sent back as loaded, with null
            // text sent as empty strings. A fee that does not parse, such as "" or "1,000", is
            // sent as null.
            val saved = model.repository.adminDeliveryProviderSave(AdminDeliveryProviderSaveRequest(provider.id, code.value.trim(), name.value.trim(), nameEn.value.trim(), provider.icon,
                provider.description.orEmpty(), provider.description_en.orEmpty(), fee.value.toDoubleOrNull(), provider.tracking_url_template.orEmpty(), provider.is_active == 1, provider.sort_order))
            // On success the editor closes, the list reloads and null tells the dialog all went
            // well. Otherwise the server's error is shown inside the dialog.
            if (saved.ok) { edit.value = null; loadDeliveryProviders(scope, model, rows, error); null } else saved.error
        }
    }
}

/** One delivery company: its name, code and fee, and the disable button while it is active. */
@Composable
fun AdminDeliveryCompanyCardContent(vm: AppViewModel, provider: AdminDeliveryProvider, scope: CoroutineScope, error: MutableState<String?>, rows: MutableState<List<AdminDeliveryProvider>>) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon precedes the name. name is tr's first choice, and name_en is its second,
            // falling back to name when null.
            Text("${provider.icon} ${vm.tr(provider.name, provider.name_en ?: provider.name)}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            StatusPill(if (provider.is_active == 1) "active" else "disabled")
        }
        // A provider with no default fee shows "-" in place of the amount.
        Text("${provider.code} · ${provider.default_fee?.let { formatMoney("KHR", it) } ?: "-"}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Only active providers get the disable button. AdminDeliveryDisableAction is given scope,
        // error and rows along with the provider.
        if (provider.is_active == 1) OutlinedButton(AdminDeliveryDisableAction(scope, vm, provider, error, rows)) { with(AdminDeliveryDisableLabel(vm)) { invoke() } }
    }
}

/** Agriculture news: each card opens its editor; an article not yet archived can be archived. */
@Composable
fun AdminAgricultureNewsScreen(model: AppViewModel) {
    val rows = remember { mutableStateOf<List<AdminNewsArticle>>(emptyList()) }
    val edit = remember { mutableStateOf<AdminNewsArticle?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The list reloads on first composition and on every realtimeRevision change, like the other
    // lists here.
    LaunchedEffect(model.realtimeRevision) { loadAdminNews(scope, model, rows, error) }
    AdminListScaffold(model, model.tr("ព័ត៌មានកសិកម្ម", "Agriculture News Manager"), error, { setEditArticle(edit, AdminNewsArticle()) }) {
        val list = rows.value
        // Each index builds an AdminAgricultureNewsItem from the screen's states and invokes it in
        // the item scope.
        items(list.size, { list[it].id }) { index -> AdminAgricultureNewsItem(list, edit, scope, model, error, rows).invoke(this, index) }
    }
    // setEditArticle with a fresh AdminNewsArticle opens this dialog in add mode, and
    // setEditArticle with null closes it.
    edit.value?.let { article ->
        val title = remember(article) { mutableStateOf(article.title) }
        val titleEn = remember(article) { mutableStateOf(article.title_en.orEmpty()) }
        val excerpt = remember(article) { mutableStateOf(article.excerpt.orEmpty()) }
        val content = remember(article) { mutableStateOf(article.content) }
        AdminFormDialog(model, if (article.id == 0L) model.tr("បន្ថែមព័ត៌មាន", "Add article") else model.tr("កែព័ត៌មាន", "Edit article"),
            listOf(model.tr("ចំណងជើង", "Title") to title, "English title" to titleEn, model.tr("សេចក្តីសង្ខេប", "Excerpt") to excerpt, model.tr("ខ្លឹមសារ", "Content") to content), { setEditArticle(edit, null) }) {
            // Only the title, English title, excerpt and content are edited. The slug, category,
            // status, featured flag, source fields, English excerpt and content, and publish time
            // go back as loaded, with null text sent as empty strings.
            val saved = model.repository.adminNewsSave(AdminNewsSaveRequest(article.id, title.value.trim(), titleEn.value.trim(), article.slug, excerpt.value.trim(), article.excerpt_en.orEmpty(),
                content.value.trim(), article.content_en.orEmpty(), article.category, article.source_name.orEmpty(), article.source_url.orEmpty(), article.status, article.is_featured == 1, article.published_at.orEmpty()))
            // On success the editor closes and the list reloads. Otherwise the server's error
            // stays in the dialog.
            if (saved.ok) { setEditArticle(edit, null); loadAdminNews(scope, model, rows, error); null } else saved.error
        }
    }
}

/** One article: its title, category and status, and the archive button until it is archived. */
@Composable
fun AdminAgricultureNewsCard(article: AdminNewsArticle, scope: CoroutineScope, vm: AppViewModel, error: MutableState<String?>, rows: MutableState<List<AdminNewsArticle>>) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(vm.tr(article.title, article.title_en ?: article.title), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            StatusPill(article.status)
        }
        // The excerpt line appears only when the article has one.
        article.excerpt?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Articles with status "archived" get no button; every other status shows it.
        if (article.status != "archived") OutlinedButton(AdminNewsArchiveClick(scope, vm, article, error, rows)) { with(AdminNewsArchiveLabel(vm)) { invoke() } }
    }
}

/** Smart answers for the chat: each card opens its editor; an active one can be disabled. */
@Composable
fun AdminSmartAnswersScreen(model: AppViewModel) {
    val rows = remember { mutableStateOf<List<AdminChatFaq>>(emptyList()) }
    val edit = remember { mutableStateOf<AdminChatFaq?>(null) }
    // adding is kept apart from edit. The dialog opens for the row in edit, or for a new
    // AdminChatFaq when edit is null and adding is true. Dismissing clears both.
    val adding = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(model.realtimeRevision) { loadAdminSmartAnswers(scope, model, rows, error) }
    AdminListScaffold(model, model.tr("ចម្លើយស្វ័យប្រវត្តិ", "Smart auto-reply answers"), error, { adding.value = true }) {
        // adminSmartAnswerItems receives the current rows and edit, and the lambda draws each
        // card's content.
        adminSmartAnswerItems(rows.value, edit) { faq -> AdminSmartAnswerCardContent(faq, model, scope, error, rows) }
    }
    (edit.value ?: AdminChatFaq().takeIf { adding.value })?.let { faq ->
        val intent = remember(faq) { mutableStateOf(faq.intent) }
        val keywords = remember(faq) { mutableStateOf(faq.keywords_km.orEmpty()) }
        val answer = remember(faq) { mutableStateOf(faq.answer_km) }
        val answerEn = remember(faq) { mutableStateOf(faq.answer_en.orEmpty()) }
        // An id of 0 gives the add title, and any other id gives the edit title.
        AdminFormDialog(model, if (faq.id == 0L) model.tr("បន្ថែមចម្លើយ", "Add answer") else model.tr("កែចម្លើយ", "Edit answer"),
            listOf(model.tr("ប្រធានបទ", "Intent") to intent, model.tr("ពាក្យគន្លឹះ", "Keywords") to keywords, model.tr("ចម្លើយ", "Answer") to answer, "English answer" to answerEn),
            { adding.value = false; edit.value = null }) {
            // The intent, keywords and answers are sent trimmed. The English keywords,
            // store-context flag, priority and active flag go back as loaded. saveSmartAnswer
            // receives error, adding, edit and rows. The lambda then returns null, so this dialog
            // shows no message of its own.
            saveSmartAnswer(scope, model, AdminChatFaqSaveRequest(faq.id, intent.value.trim(), keywords.value.trim(), faq.keywords_en.orEmpty(), answer.value.trim(), answerEn.value.trim(),
                faq.use_store_context == 1, faq.priority, faq.is_active == 1), error, adding, edit, rows)
            null
        }
    }
}

/** Market prices: each price the admins keep opens its editor; an active one can be disabled. */
@Composable
fun AdminMarketPricesScreen(model: AppViewModel) {
    val rows = remember { mutableStateOf<List<AdminMarketPrice>>(emptyList()) }
    val edit = remember { mutableStateOf<AdminMarketPrice?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // The cards report their own failures here.
    val priceError = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LaunchedEffect(model.realtimeRevision) { loadAdminMarketPrices(scope, model, rows, error) }
    AdminListScaffold(model, model.tr("តម្លៃទីផ្សារកម្ពុជា", "Cambodia Market Prices"), error, { setAdminMarketPricesEdit(edit, AdminMarketPrice()) }) {
        // Card failures show here as a separate line above the rows. The load error is shown apart
        // from them by AdminListScaffold. A blank string hides this line.
        if (priceError.value.isNotBlank()) item { Text(priceError.value, color = MaterialTheme.colorScheme.error) }
        val list = rows.value
        // Cards receive priceError, not error, as their error state.
        items(list.size, { list[it].id }) { index -> AdminMarketPriceItem(index, list, edit, scope, model, priceError, rows) }
    }
    edit.value?.let { row ->
        val name = remember(row) { mutableStateOf(row.name) }
        val unit = remember(row) { mutableStateOf(row.unit) }
        val market = remember(row) { mutableStateOf(row.market_name.orEmpty()) }
        // Prices are shown cut to whole riel, so 1500.9 becomes "1500".
        val low = remember(row) { mutableStateOf(row.price_min_khr.toLong().toString()) }
        val average = remember(row) { mutableStateOf(row.price_avg_khr.toLong().toString()) }
        val high = remember(row) { mutableStateOf(row.price_max_khr.toLong().toString()) }
        AdminFormDialog(model, if (row.id == 0L) model.tr("បន្ថែមតម្លៃ", "Add price") else model.tr("កែតម្លៃ", "Edit price"),
            listOf(model.tr("ផលិតផល", "Product") to name, model.tr("ឯកតា", "Unit") to unit, model.tr("ផ្សារ", "Market") to market,
                model.tr("តម្លៃទាប (៛)", "Low (KHR)") to low, model.tr("តម្លៃមធ្យម (៛)", "Average (KHR)") to average, model.tr("តម្លៃខ្ពស់ (៛)", "High (KHR)") to high),
            { setAdminMarketPricesEdit(edit, null) }) {
            // A price that does not parse is sent as 0.0, not null. The English name, province and
            // active flag go back as loaded.
            val saved = model.repository.adminMarketPriceSave(AdminMarketPriceSaveRequest(row.id, name.value.trim(), row.name_en.orEmpty(), unit.value.trim(), market.value.trim(), row.province.orEmpty(),
                low.value.toDoubleOrNull() ?: 0.0, average.value.toDoubleOrNull() ?: 0.0, high.value.toDoubleOrNull() ?: 0.0, is_active = row.is_active == 1))
            // On success the editor closes and the list reloads. Otherwise the server's error
            // stays in the dialog.
            if (saved.ok) { setAdminMarketPricesEdit(edit, null); loadAdminMarketPrices(scope, model, rows, error); null } else saved.error
        }
    }
}

/** One market price: its range per unit, where it was seen, and the disable button while active. */
@Composable
fun AdminMarketPriceCardContent(row: AdminMarketPrice, scope: CoroutineScope, vm: AppViewModel, error: MutableState<String>, rows: MutableState<List<AdminMarketPrice>>) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(vm.tr(row.name, row.name_en ?: row.name), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            StatusPill(if (row.is_active == 1) "active" else "disabled")
        }
        // Only the low and high prices show here. The average is edited in the form but not
        // displayed.
        Text("${formatMoney("KHR", row.price_min_khr)} – ${formatMoney("KHR", row.price_max_khr)} / ${row.unit}")
        // Null parts are skipped: a market and province with no source give "market · province".
        // With all three null the line is empty.
        Text(listOfNotNull(row.market_name, row.province, row.source_name).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Rows whose source_type is "catalog" never get the disable button, even when active.
        if (row.is_active == 1 && row.source_type != "catalog") OutlinedButton({
            scope.launch {
                // A failed disable writes its message, or an empty string, into the card error.
                // The list is reloaded either way.
                runCatching { vm.repository.adminMarketPriceDisable(row.id) }.onFailure { error.value = it.message.orEmpty() }
                // A failed reload keeps the old rows.
                runCatching { vm.repository.adminMarketPrices() }.onSuccess { rows.value = it.data }
            }
        }) { with(AdminMarketPriceDisableButtonText(vm)) { Content() } }
    }
}

/** The Telegram bot: its status, and switching its updates between the webhook and polling. */
@Composable
fun AdminTelegramManagerScreen(model: AppViewModel) {
    // This stays null until the first ok response, and until then only the error can show.
    val status = remember { mutableStateOf<AdminTelegramStatus?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Every bot call goes through here. busy is set before the launch and cleared once the call
    // ends, whatever the outcome.
    fun runBotRequest(call: suspend () -> AdminTelegramResponse) {
        busy.value = true
        scope.launch {
            // An ok response replaces the status and clears the error. A refused one keeps the
            // last status and shows its error. A thrown exception shows its message.
            runCatching { call() }.onSuccess { if (it.ok) { status.value = it.data; error.value = null } else error.value = it.error }.onFailure { error.value = it.message }
            busy.value = false
        }
    }
    // The call runs in the screen's scope, not the effect's, so a newer revision does not cancel a
    // load that is already running.
    LaunchedEffect(model.realtimeRevision) { runBotRequest { model.repository.adminTelegram() } }
    Scaffold(topBar = { AppTopBar(model.tr("គ្រប់គ្រង Telegram Bot", "Telegram Bot Manager")) }) { pad ->
        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 92.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            status.value?.let { bot ->
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank name shows "Telegram Bot". The username, prefixed with @ and
                        // wrapped in parentheses, is appended only when it is not blank.
                        Text(bot.bot_name.ifBlank { "Telegram Bot" } + if (bot.bot_username.isNotBlank()) " (@${bot.bot_username})" else "", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        // A configured bot shows its delivery mode in the primary colour.
                        // Otherwise "not configured" shows in the error colour.
                        StatusPill(if (bot.configured) bot.delivery_mode else model.tr("មិនទាន់កំណត់", "not configured"), if (bot.configured) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
                    }
                }
                // A blank webhook URL shows "-".
                item { Text("Webhook: ${bot.webhook_url.ifBlank { "-" }} · " + if (bot.webhook_active) model.tr("សកម្ម", "active") else model.tr("អសកម្ម", "inactive")) }
                item { Text(model.tr("សារកំពុងរង់ចាំ៖ ${bot.pending_update_count}", "Pending updates: ${bot.pending_update_count}")) }
                // The bot's last error shows only when it is not blank.
                if (bot.last_error.isNotBlank()) item { Text(bot.last_error, color = MaterialTheme.colorScheme.error) }
                item {
                    // With an active webhook the button deletes it; otherwise it sets one, which
                    // also needs a configured bot. Both buttons are disabled while busy, and the
                    // response updates status through runBotRequest.
                    if (bot.webhook_active) OutlinedButton({ runBotRequest { model.repository.adminTelegramAction("delete_webhook") } }, enabled = !busy.value) { Text(model.tr("ប្តូរទៅ Polling", "Switch to polling")) }
                    else Button({ runBotRequest { model.repository.adminTelegramAction("set_webhook") } }, enabled = !busy.value && bot.configured) { Text(model.tr("បើក Webhook", "Set webhook")) }
                }
            }
        }
    }
}

/** Product and store reviews, by type: approve or hide each, and reply to it. */
@Composable
fun AdminReviewsManagerScreen(model: AppViewModel) {
    // This chooses which reviews are listed, "product" or "store". The chips below change it.
    val type = remember { mutableStateOf("product") }
    val rows = remember { mutableStateOf<List<AdminReviewItem>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // The cards report their own failures here, and share one reply draft.
    val cardError = remember { mutableStateOf("") }
    val reply = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // The effect is also keyed on type, so switching chips reloads the list for the new type. A
    // load error, when set, is shown in place of any card error.
    LaunchedEffect(model.realtimeRevision, type.value) { loadAdminReviews(scope, model, type, rows, error) }
    Scaffold(topBar = { AppTopBar(model.tr("គ្រប់គ្រងមតិ", "Review Manager")) }) { pad ->
        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(12.dp, 10.dp, 12.dp, 92.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("product" to model.tr("ទំនិញ", "Products"), "store" to model.tr("ហាង", "Stores")).forEach { (value, label) ->
                        FilterChip(type.value == value, { type.value = value }, { Text(label) })
                    }
                }
            }
            (error.value ?: cardError.value.ifBlank { null })?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // The rows are read as List<Any>, so the key lambda casts each element back to
            // AdminReviewItem to get its id.
            val list: List<Any> = rows.value
            // Each card is given rows.value as read at draw time, with the shared cardError, type,
            // rows and reply states.
            items(list.size, AdminReviewsKeyFunction({ (it as AdminReviewItem).id }, list), AdminReviewsContentTypeFunction({ "review" }, list)) { index ->
                AdminReviewsCardItem(rows.value, scope, model, cardError, type, rows, reply).invoke(this, index)
            }
        }
    }
}

/** One review: who wrote what about which product or store, its status and reply, and the admin's actions. */
@Composable
fun AdminReviewsCardContent(item: AdminReviewItem, scope: CoroutineScope, vm: AppViewModel, error: MutableState<String>, type: MutableState<String>, rows: MutableState<List<AdminReviewItem>>, reply: MutableState<String>) {
    // replyFor is kept per card, so each card opens its own reply dialog. The draft text in reply
    // is shared by all cards.
    val replyFor = remember { mutableStateOf<AdminReviewItem?>(null) }
    // It returns the Job so the reply dialog can wait on it. A failed update writes its message,
    // or an empty string, into error. The list for the current type is then reloaded either way,
    // and a failed reload keeps the old rows.
    fun update(status: String, text: String) = scope.launch {
        runCatching { vm.repository.adminReviewUpdate(item.id, item.review_type, status, text) }.onFailure { error.value = it.message.orEmpty() }
        runCatching { vm.repository.adminReviews(type.value) }.onSuccess { rows.value = it.data }
    }
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.subject_name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // Hidden reviews get the error colour, and every other status gets the primary colour.
            StatusPill(item.status, if (item.status == "hidden") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
        // One star is drawn per rating point, so a rating of 4 gives "★★★★".
        Text("${"★".repeat(item.rating)} · ${item.user_name}")
        Text(item.comment)
        // The reply line appears only when the review has an admin reply.
        item.admin_reply?.let { Text(vm.tr("ចម្លើយ៖ ", "Reply: ") + it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button shows only while the review is not already in that status. Both send the
            // existing reply back, or an empty string when there is none.
            if (item.status != "approved") Button({ update("approved", item.admin_reply.orEmpty()) }) { Text(vm.tr("អនុម័ត", "Approve")) }
            if (item.status != "hidden") OutlinedButton({ update("hidden", item.admin_reply.orEmpty()) }) { Text(vm.tr("លាក់", "Hide")) }
            // This seeds the shared draft with this review's reply before AdminReviewReplyClick
            // runs with replyFor, so opening never starts from another card's text.
            TextButton({ reply.value = item.admin_reply.orEmpty(); AdminReviewReplyClick(item, replyFor)() }) { AdminReviewReplyButtonContent(vm) }
        }
    }
    // Save stays disabled while the draft is blank, because the reply is the dialog's only, and so
    // first, field.
    replyFor.value?.let { review ->
        AdminFormDialog(vm, vm.tr("ឆ្លើយតបមតិ", "Reply to review"), listOf(vm.tr("ចម្លើយ", "Reply") to reply), { replyFor.value = null }) {
            // join waits for the update and the reload before the dialog closes. Failures go to
            // the list's error line, not to this dialog.
            update(review.status, reply.value.trim()).join()
            replyFor.value = null
            null
        }
    }
}
