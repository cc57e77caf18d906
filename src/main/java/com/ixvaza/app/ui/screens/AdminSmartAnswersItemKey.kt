package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.AdminChatFaq

// Adapts an item key function to the index-based form used by the lazy list
private fun adminSmartAnswersItemKey(key: (AdminChatFaq) -> Any, items: List<AdminChatFaq>): (Int) -> Any? =
    { index -> key(items[index]) }
