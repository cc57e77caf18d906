/*
 * Draws one payment option row: a radio button tied to the shared payment code, the option's
 * label, a wallet balance line for the wallet option, and a trailing icon picked from the option
 * code. Picking the row writes this option's code into payment. Other rows that share that state
 * then show as unselected when they recompose.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.CheckoutConfig
import com.ixvaza.app.model.PaymentMethodOption
import com.ixvaza.app.ui.components.formatMoney

internal class PaymentOptionItem(
    private val option: PaymentMethodOption,
    private val payment: MutableState<String>,
    private val model: AppViewModel,
    private val config: MutableState<CheckoutConfig?>
) {
    /**
     * This extends ColumnScope, so it must be called from inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(
                selected = payment.value == option.code,
                onClick = remember(option) { { payment.value = option.code } }
            )
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(option.label, fontWeight = FontWeight.SemiBold)
                // Only the option whose code is exactly "wallet" shows the balance line.
                if (option.code == "wallet") {
                    Text(
                        model.tr("មានក្នុង Wallet: ", "Wallet available: ") +
                            formatMoney(config.value?.currency ?: "KHR", config.value?.wallet_balance ?: 0.0),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Icon(
                when {
                    option.code == "wallet" -> Icons.Outlined.AccountBalanceWallet
                    option.code.contains("khqr") -> Icons.Outlined.QrCode2
                    else -> Icons.Outlined.Payments
                },
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
