package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.MobileSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler bound to a single session row.
 */
internal class RevokeSessionClick(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val session: MobileSession,
    private val onLoggedOut: () -> Unit,
    private val sessions: MutableState<List<MobileSession>>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val response = vm.repository.revokeSession(session.id)
            if (response.ok && response.current_revoked) {
                // Revoking this device's own session signs the user out as logout does; the token
                // and the signed-in state are cleared before leaving this screen.
                vm.logout(onLoggedOut)
            } else if (response.ok) {
                // Another device's session was revoked, so the list is reloaded from the server
                // instead of being edited locally.
                loadSessions(scope, vm, sessions, message)
            } else {
                message.value = response.error
            }
        }
    }
}
