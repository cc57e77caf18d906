package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.AdminChatFaq

// Adapts an item content-type function to the index-based form used by the lazy list
private fun adminSmartAnswersContentType(contentType: (AdminChatFaq) -> Any?, items: List<AdminChatFaq>): (Int) -> Any? =
    { index -> contentType(items[index]) }
