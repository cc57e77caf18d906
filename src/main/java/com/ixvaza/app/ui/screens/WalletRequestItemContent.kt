/*
 * Draws one selectable row per index of items: the row and its RadioButton both write that
 * option's code into the shared method state. A radio shows as selected while that state equals
 * its option's code.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixvaza.app.model.PaymentMethodOption

/**
 * The row's click lambda is remembered per option, so it stays the same object across
 * recompositions until opt changes. Any index passed to content must lie within items.
 */
class WalletRequestItemContent(
  val items: List<PaymentMethodOption>,
  val method: MutableState<String>,
) {
  // One selectable row per payment method option.
  val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val opt = items[index]
    ListItem(
      headlineContent = { Text(opt.label) },
      modifier = Modifier.clickable(onClick = remember(opt) { { method.value = opt.code } }),
      leadingContent = {
        RadioButton(
          selected = method.value == opt.code,
          onClick = { method.value = opt.code },
        )
      },
    )
  }
}
