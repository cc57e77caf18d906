/*
 * Compose screens handle signing in, registering and listing the account's signed-in sessions, all
 * through AppViewModel. Login and register keep their fields in local state, set busy before
 * calling the view model and clear it in the callback, then navigate only when the callback
 * reports success. Both show vm.authError. Social sign-in opens the provider's URL in a browser.
 * The sessions screen reloads whenever model.realtimeRevision changes and hands each revoke tap to
 * RevokeSessionClick.
 */
package com.ixvaza.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.MobileSession
import com.ixvaza.app.ui.components.AppTopBar

/** Sign-in with email or phone and password, or through Google / Facebook when the config enables them. */
@Composable
fun LoginScreen(vm: AppViewModel, onLoggedIn: () -> Unit, onRegister: () -> Unit) {
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // busy is set before vm.login and cleared in its callback, and it disables Sign in in between.
    var busy by remember { mutableStateOf(false) }
    // When socialLoginUrl returns null, the social buttons do nothing. The trailing Unit makes the
    // lambda return Unit whatever the let yields.
    val context = LocalContext.current
    // The browser comes back through MainActivity with the callback URI.
    val social = { provider: String ->
        vm.socialLoginUrl(provider)?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        Unit
    }
    Scaffold(topBar = { AppTopBar(vm.tr("ចូលគណនី", "Login"), appConfig = vm.appConfig) }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The bar shows while a password login runs or while the view model reports a social
            // login in progress.
            if (busy || vm.socialAuthBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
            OutlinedTextField(identifier, { identifier = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("អ៊ីមែល ឬ លេខទូរស័ព្ទ", "Email or phone")) }, singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ពាក្យសម្ងាត់", "Password")) }, singleLine = true, visualTransformation = PasswordVisualTransformation())
            // Both the login and register screens read the same vm.authError.
            vm.authError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The identifier is sent trimmed and the password as typed. Sign in stays disabled
            // until both are non-blank.
            Button(
                onClick = { busy = true; vm.login(identifier.trim(), password) { ok -> busy = false; if (ok) onLoggedIn() } },
                enabled = !busy && identifier.isNotBlank() && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(vm.tr("ចូល", "Sign in")) }
            // Each social button appears only when the app config enables that provider.
            if (vm.appConfig.google_login_enabled) OutlinedButton({ social("google") }, Modifier.fillMaxWidth()) { Text("Google") }
            if (vm.appConfig.facebook_login_enabled) OutlinedButton({ social("facebook") }, Modifier.fillMaxWidth()) { Text("Facebook") }
            TextButton(onRegister, Modifier.fillMaxWidth()) { Text(vm.tr("បង្កើតគណនីថ្មី", "Create an account")) }
        }
    }
}

/** A new buyer account signs in at once; a seller account waits for approval and stays signed out. */
@Composable
fun RegisterScreen(vm: AppViewModel, onRegistered: () -> Unit, onBack: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // false registers a buyer and true a seller; the two chips set it.
    var seller by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    Scaffold(topBar = { AppTopBar(vm.tr("ចុះឈ្មោះ", "Register")) }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(!seller, { seller = false }, { Text(vm.tr("អ្នកទិញ", "Buyer")) })
                FilterChip(seller, { seller = true }, { Text(vm.tr("អ្នកលក់", "Seller")) })
            }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ឈ្មោះ", "Name")) }, singleLine = true)
            OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("អ៊ីមែល", "Email")) }, singleLine = true)
            OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("លេខទូរស័ព្ទ", "Phone")) }, singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text(vm.tr("ពាក្យសម្ងាត់", "Password")) }, singleLine = true, visualTransformation = PasswordVisualTransformation())
            vm.authError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Only busy disables this button. The name, email and phone go trimmed and the
            // password as typed, and onRegistered runs only when the callback reports success.
            Button(
                onClick = { busy = true; vm.register(name.trim(), email.trim(), phone.trim(), password, seller) { ok -> busy = false; if (ok) onRegistered() } },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(vm.tr("ចុះឈ្មោះ", "Register")) }
            TextButton(onBack, Modifier.fillMaxWidth()) { Text(vm.tr("មានគណនីរួចហើយ? ចូល", "Have an account? Sign in")) }
        }
    }
}

/** The account's signed-in devices: revoke one, or log out of all of them. */
@Composable
fun SessionsScreen(model: AppViewModel, onBack: () -> Unit, onLoggedOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    val sessions = remember { mutableStateOf<List<MobileSession>>(emptyList()) }
    val message = remember { mutableStateOf<String?>(null) }
    // This runs on first composition and on each realtimeRevision change. loadSessions receives
    // scope, the sessions list and message.
    LaunchedEffect(model.realtimeRevision) { loadSessions(scope, model, sessions, message) }
    Scaffold(topBar = { AppTopBar(model.tr("ឧបករណ៍ និង Session", "Devices & sessions")) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // message shows as an error notice at the top of the list.
            message.value?.let { item { NoticeCard(it, error = true) } }
            // Sessions are keyed by id, so each card keeps its item state across reloads.
            items(sessions.value, key = { it.id }) { session ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(session.device_name, fontWeight = FontWeight.Bold)
                        // A session with no creation time shows just the label.
                        Text(model.tr("ចូលពេល ", "Signed in ") + session.created_at.orEmpty(), style = MaterialTheme.typography.bodySmall)
                        // Only the session marked current gets the "This device" line.
                        if (session.current) Text(model.tr("ឧបករណ៍នេះ", "This device"), color = MaterialTheme.colorScheme.primary)
                        // RevokeSessionClick receives onLoggedOut along with the sessions and
                        // message states.
                        TextButton(RevokeSessionClick(scope, model, session, onLoggedOut, sessions, message)) { Text(model.tr("ដកចេញ", "Revoke")) }
                    }
                }
            }
            item {
                // logoutAll receives onLoggedOut as its callback.
                OutlinedButton({ model.logoutAll(onLoggedOut) }, Modifier.fillMaxWidth()) { Text(model.tr("ចាកចេញពីគ្រប់ឧបករណ៍", "Log out of all devices")) }
                TextButton(onBack, Modifier.fillMaxWidth()) { Text(model.tr("ត្រឡប់ក្រោយ", "Back")) }
            }
        }
    }
}
