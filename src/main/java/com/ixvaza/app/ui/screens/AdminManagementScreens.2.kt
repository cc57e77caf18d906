package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.CurrencyExchange
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Newspaper
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.QuestionAnswer
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.AdminDashboard
import com.ixvaza.app.ui.components.MetricCard
import com.ixvaza.app.ui.components.formatPricePair

// Admin dashboard: metric cards, a section header and one menu entry per admin route.
@Composable fun AdminDashboardProScreen(model: AppViewModel, back: () -> Unit, go: (String) -> Unit) { val dashboard = remember { mutableStateOf<AdminDashboard?>(null) }; ManagementScaffold(model.tr("ផ្ទាំងគ្រប់គ្រង Admin","Admin Dashboard"), model, back) { pad -> LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 96.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { item { Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { MetricCard(model.tr("ចំណូល","Revenue"), formatPricePair(model.appConfig, dashboard.value?.revenue ?: 0.0, dashboard.value?.revenue_usd), "Live", Modifier.weight(1f)); MetricCard(model.tr("ការបញ្ជាទិញ","Orders"), "${dashboard.value?.orders ?: 0}", "${dashboard.value?.pending_orders ?: 0} pending", Modifier.weight(1f)) } }; item { Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { MetricCard(model.tr("អ្នកប្រើ","Users"), "${dashboard.value?.users ?: 0}", model.tr("បានចុះឈ្មោះ","Registered"), Modifier.weight(1f)); MetricCard(model.tr("ទំនិញ","Products"), "${dashboard.value?.products ?: 0}", model.tr("កាតាឡុក","Catalog"), Modifier.weight(1f)) } }; item { Text(model.tr("គ្រប់គ្រងប្រព័ន្ធ","System management"), fontWeight = FontWeight.Bold) }; item { AdminMenu(model.tr("គ្រប់គ្រង Order","Order Manager"), Icons.Outlined.ReceiptLong) { go("admin/orders") } }; item { AdminMenu(model.tr("គ្រប់គ្រងហាង","Store Manager"), Icons.Outlined.Storefront) { go("admin/stores") } }; item { AdminMenu(model.tr("ក្រុមហ៊ុនដឹកជញ្ជូន","Delivery Companies"), Icons.Outlined.LocalShipping) { go("admin/delivery-companies") } }; item { AdminMenu(model.tr("ការជូនដំណឹង","Notifications"), Icons.Outlined.Notifications) { go("admin/notifications") } }; item { AdminMenu(model.tr("ព័ត៌មានកសិកម្ម","Agriculture News Manager"), Icons.Outlined.Newspaper) { go("admin/news") } }; item { AdminMenu(model.tr("គ្រប់គ្រងមតិ","Review Manager"), Icons.Outlined.RateReview) { go("admin/reviews") } }; item { AdminMenu(model.tr("ចម្លើយស្វ័យប្រវត្តិ","Smart auto-reply answers"), Icons.Outlined.QuestionAnswer) { go("admin/smart-answers") } }; item { AdminMenu(model.tr("តម្លៃទីផ្សារកម្ពុជា","Cambodia Market Prices"), Icons.Outlined.CurrencyExchange) { go("admin/market-prices") } }; item { AdminMenu(model.tr("គ្រប់គ្រង Telegram Bot","Telegram Bot Manager"), Icons.Outlined.Send) { go("admin/telegram") } }; item { AdminMenu(model.tr("គ្រប់គ្រងទំនិញ","Manage products"), Icons.Outlined.Inventory2) { go("admin/products") } }; item { AdminMenu(model.tr("គ្រប់គ្រងអ្នកប្រើ","Manage users"), Icons.Outlined.People) { go("admin/users") } }; item { AdminMenu(model.tr("ប្រភេទផលិតផល","Product categories"), Icons.Outlined.Category) { go("admin/categories") } }; item { AdminMenu(model.tr("សំណើ Wallet","Wallet requests"), Icons.Outlined.AccountBalanceWallet) { go("admin/wallet-requests") } }; item { AdminMenu(model.tr("វិភាគ","Analytics"), Icons.Outlined.Analytics) { go("admin/analytics") } } } } }
