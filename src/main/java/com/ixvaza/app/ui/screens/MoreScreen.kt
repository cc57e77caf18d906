/*
 * Builds the account menu screen: a profile card with avatar, contact line, wallet balance and
 * workspace chips, then a list of tappable rows. Each destination is a callback passed in by the
 * caller, so the screen itself never navigates. It reads user, wallet, unread counts, language and
 * workspace from the shared AppViewModel. It changes view-model state only through switchWorkspace
 * and toggleLanguage. Seller and admin entries appear only when the user's modes list contains
 * that mode, and each switches the workspace before calling its navigation callback.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.ui.components.AppTopBar
import com.ixvaza.app.ui.components.formatMoney

/**
 * Lays out the whole screen from the view model and the fourteen callbacks. The screen recomposes
 * from whatever state vm exposes, so user, workspace and language changes show up without local
 * state.
 */
@Composable
fun MoreScreen(vm: AppViewModel, goWallet: () -> Unit, goNotifications: () -> Unit, goChat: () -> Unit, goOrders: () -> Unit, goAddresses: () -> Unit, goWishlist: () -> Unit, goProfile: () -> Unit, goSessions: () -> Unit, goSeller: () -> Unit, goAdmin: () -> Unit, goStores: () -> Unit, goWelcome: () -> Unit, logout: () -> Unit) {
    // The top bar subtitle is the user's email, which is null when no user is loaded or the email
    // is missing.
    Scaffold(topBar = { AppTopBar(vm.tr("គណនី", "Account"), vm.user?.email) }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 110.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            item {
                Card(shape = RoundedCornerShape(22.dp)) {
                    Column {
                        // The cover image is drawn only when profile_cover is non-null and not
                        // blank. Otherwise the card starts directly at the avatar row.
                        vm.user?.profile_cover?.takeIf { it.isNotBlank() }?.let {
                            AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxWidth().height(88.dp), contentScale = ContentScale.Crop)
                        }
                        Row(Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                            // RoundedCornerShape(50) is a 50 percent corner radius, which makes
                            // the container a circle or pill around the avatar.
                            Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.primaryContainer) {
                                // isNullOrBlank covers a missing user, a null avatar and an empty
                                // avatar. Any of these falls back to the tinted Person icon.
                                if (!vm.user?.avatar.isNullOrBlank()) {
                                    AsyncImage(model = vm.user?.avatar, contentDescription = null, modifier = Modifier.size(62.dp), contentScale = ContentScale.Crop)
                                } else {
                                    Icon(Icons.Outlined.Person, null, Modifier.padding(16.dp), tint = MaterialTheme.colorScheme.primary)
                                }
                            }
                            Spacer(Modifier.width(14.dp))
                            // The weight(1f) column takes the width left after the avatar and
                            // spacer.
                            Column(Modifier.weight(1f)) {
                                Text(vm.user?.name ?: "User", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                // Shows the email if present, otherwise the phone, otherwise an
                                // empty line, so the row height stays the same.
                                Text(vm.user?.email ?: vm.user?.phone ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(vm.tr("Wallet: ", "Wallet: ") + formatMoney("KHR", vm.walletBalance), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                        // A null modes list counts as size 1, so the chip row needs at least two
                        // modes. For example, ["buyer","seller"] gives size 2 and two chips, while
                        // ["seller"] or null gives no chips at all.
                        if ((vm.user?.modes?.size ?: 1) > 1) {
                            HorizontalDivider()
                            Row(
                                Modifier.fillMaxWidth().padding(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // The buyer chip only switches the workspace and stays on this
                                // screen. Unlike the seller and admin chips, it calls no
                                // navigation callback.
                                if (vm.user?.modes?.contains("buyer") == true) {
                                    FilterChip(
                                        selected = vm.workspace == "buyer",
                                        onClick = { vm.switchWorkspace("buyer") },
                                        label = { Text(vm.tr("អ្នកទិញ", "Buyer")) },
                                        leadingIcon = { Icon(Icons.Outlined.Person, null, Modifier.size(16.dp)) })
                                }
                                // switchWorkspace runs before goSeller, so the workspace is
                                // already "seller" when navigation happens.
                                if (vm.user?.modes?.contains("seller") == true) {
                                    FilterChip(
                                        selected = vm.workspace == "seller",
                                        onClick = {
                                            vm.switchWorkspace("seller"); goSeller()
                                        },
                                        label = { Text(vm.tr("ហាង", "Store")) },
                                        leadingIcon = { Icon(Icons.Outlined.Store, null, Modifier.size(16.dp)) })
                                }
                                // The admin label is a fixed string and does not go through vm.tr,
                                // unlike the other chip labels.
                                if (vm.user?.modes?.contains("admin") == true) {
                                    FilterChip(
                                        selected = vm.workspace == "admin",
                                        onClick = {
                                            vm.switchWorkspace("admin"); goAdmin()
                                        },
                                        label = { Text("Admin") },
                                        leadingIcon = {
                                            Icon(
                                                Icons.Outlined.AdminPanelSettings,
                                                null,
                                                Modifier.size(16.dp)
                                            )
                                        })
                                }
                            }
                        }
                    }
                }
            }
            item { SectionHeader("អ្នកទិញ") }
            item { MoreRow(Icons.Outlined.Person, vm.tr("ព័ត៌មានផ្ទាល់ខ្លួន", "Profile"), goProfile) }
            item { MoreRow(Icons.Outlined.ReceiptLong, vm.tr("ការបញ្ជាទិញ", "Orders"), goOrders) }
            // The unreadChat count feeds the row badge, and MoreRow hides the badge when the count
            // is zero or below.
            item { MoreRow(Icons.Outlined.Forum, vm.tr("សារ", "Messages"), goChat, vm.unreadChat) }
            item { MoreRow(Icons.Outlined.LocationOn, vm.tr("អាសយដ្ឋានដឹកជញ្ជូន + GPS", "Shipping addresses + GPS"), goAddresses) }
            item { MoreRow(Icons.Outlined.FavoriteBorder, vm.tr("ចំណូលចិត្ត", "Wishlist"), goWishlist) }
            item { MoreRow(Icons.Outlined.Storefront, vm.tr("ហាង", "Stores"), goStores) }
            item { MoreRow(Icons.Outlined.AccountBalanceWallet, vm.tr("កាបូប", "Wallet"), goWallet) }
            item { MoreRow(Icons.Outlined.Notifications, vm.tr("ការជូនដំណឹង", "Notifications"), goNotifications, vm.unreadNotifications) }
            item { MoreRow(Icons.Outlined.Devices, vm.tr("ឧបករណ៍ និង Session", "Devices & sessions"), goSessions) }
            item { MoreRow(Icons.Outlined.Info, vm.tr("ការណែនាំប្រើ App", "Welcome tips"), goWelcome) }
            // toggleLanguage is the only action on this row, and no navigation callback is called.
            item {
                // The label depends only on whether language equals "km": that value shows
                // "English", and any other value shows the other label.
                MoreRow(Icons.Outlined.Language, if (vm.language == "km") "English" else "ខ្មែរ", onClick = {
                    vm.toggleLanguage()
                })
            }
            // This row does not depend on the two-mode check at 84. A user whose modes list is
            // just ["seller"] sees no chips but still gets this entry.
            if (vm.user?.modes?.contains("seller") == true) {
                item {
                    MoreRow(Icons.Outlined.Store, vm.tr("ចូលផ្ទាំងហាង", "Store workspace"), onClick = {
                        vm.switchWorkspace("seller")
                        goSeller()
                    })
                }
            }
            // Same rule as the seller row: it is shown whenever modes contains "admin", whatever
            // the number of modes.
            if (vm.user?.modes?.contains("admin") == true) {
                item {
                    MoreRow(
                        Icons.Outlined.AdminPanelSettings,
                        vm.tr("ចូលផ្ទាំង Admin", "Admin workspace"),
                        onClick = {
                            vm.switchWorkspace("admin")
                            goAdmin()
                        }
                    )
                }
            }
            item {
                // The spacer sits in the same item as the logout row, adding 12dp on top of the
                // 4dp list spacing before it.
                Spacer(Modifier.height(12.dp))
                // Logout is the only row built with danger = true, which turns its icon, chevron
                // and text to the error color.
                MoreRow(Icons.Outlined.Logout, vm.tr("ចាកចេញពីគណនី", "Logout"), logout, danger = true)
            }
        }
    }
}

/**
 * Draws one clickable menu row with a leading icon, a label, an optional count badge and a
 * trailing chevron. The whole ListItem is the click target, so taps anywhere on the row call
 * onClick.
 */
@Composable
private fun MoreRow(icon: ImageVector, label: String, onClick: () -> Unit, badge: Int = 0, danger: Boolean = false) {
    // A single tint drives both the leading icon and the chevron. The headline text is colored
    // separately and uses LocalContentColor when the row is not a danger row.
    val tint = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    ListItem(modifier = Modifier.clickable(onClick = onClick), headlineContent = { Text(label, color = if (danger) MaterialTheme.colorScheme.error else LocalContentColor.current, fontWeight = FontWeight.Medium) }, leadingContent = { Icon(icon, null, tint = tint) }, trailingContent = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Counts are capped in the badge text. For example, 7 shows "7", 150 shows "99+", and
            // 0 or a negative count shows no badge.
            if (badge > 0) Badge { Text(if (badge > 99) "99+" else badge.toString()) }
            // The spacer is added even when no badge is drawn, so the chevron keeps the same 4dp
            // gap in every row.
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Outlined.ChevronRight, null, tint = tint)
        }
    })
}
