/*
 * Hosts the Compose UI from PhumiApp around one AppViewModel and reports foreground state to it on
 * resume and pause. Launching and new intents go to social sign-in handling or the navigation
 * signal, and the notification permission is requested once welcome is completed.
 */
package com.ixvaza.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.core.content.ContextCompat
import com.ixvaza.app.realtime.NavigationSignal
import com.ixvaza.app.ui.PhumiApp

class MainActivity : ComponentActivity() {
    /**
     * Created as a field initializer because result launchers must be registered before the
     * activity starts; the empty callback ignores the grant result.
     */
    private val notificationPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Reruns whenever welcomeCompleted changes, and once on first composition.
            LaunchedEffect(vm.welcomeCompleted) {
                if (vm.welcomeCompleted) requestNotificationPermissionIfNeeded()
            }
            PhumiApp(vm)
        }
        handleActionIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        vm.setForeground(true)
    }

    override fun onPause() {
        vm.setForeground(false)
        super.onPause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleActionIntent(intent)
    }

    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun handleActionIntent(intent: Intent?) {
        // A data URI the view model accepts as a social sign-in result ends handling here;
        // otherwise the action_url extra, possibly null, is emitted.
        if (vm.handleSocialAuthUri(intent?.data)) return
        NavigationSignal.emit(intent?.getStringExtra("action_url"))
    }
}
