package com.ixvaza.app.ui

import com.ixvaza.app.AppViewModel

// Callback invoked when the welcome screen is finished.
private fun completeWelcomeFirst(vm: AppViewModel): () -> Unit = vm::completeWelcome
