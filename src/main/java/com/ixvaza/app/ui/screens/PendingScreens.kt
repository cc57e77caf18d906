package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.components.AppTopBar

// Screens whose jobs belong to later issues, standing with their final signatures until written.

@Composable
private fun PendingScreen(vm: AppViewModel, km: String, en: String) {
    Scaffold(topBar = { AppTopBar(vm.tr(km, en)) }) { pad -> Text(vm.tr("កំពុងរៀបចំ", "Coming soon"), Modifier.padding(pad)) }
}

@Composable fun AdminReviewsManagerScreen(vm: AppViewModel) = PendingScreen(vm, "គ្រប់គ្រងមតិ", "Review Manager")
