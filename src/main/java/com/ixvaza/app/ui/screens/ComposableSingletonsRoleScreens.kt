/*
 * Holds fixed composable lambdas as values of one object, so each is built once and every caller
 * that reads a field gets the same instance. The fields with a LazyItemScope receiver show a
 * loading box as lazy-list item content. The others are no-argument slots that draw an icon or a
 * label. No field holds mutable state, so the order of use does not matter.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.ui.components.LoadingBox

// Shared composable lambdas used by the role screens.
internal object ComposableSingletonsRoleScreens {

    /**
     * The LazyItemScope receiver lets this be passed straight as the content of a lazy list item.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }

    /**
     * A null contentDescription makes accessibility services skip the icon, so any spoken label
     * must come from the enclosing control.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, contentDescription = null)
    }

    /**
     * Draws the same as addIcon but is a separate instance.
     */
    internal val secondAddIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, contentDescription = null)
    }

    internal val secondLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }

    /**
     * The Box wraps the icon's size, so centering only shows when the parent gives it more room.
     */
    internal val centeredInventoryIcon: @Composable () -> Unit = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            // The tint is read from the theme during composition, so it follows the active color
            // scheme.
            Icon(imageVector = Icons.Outlined.Inventory2, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }

    /**
     * The text is a fixed literal rather than a string resource, so it is not translated.
     */
    internal val englishNameLabel: @Composable () -> Unit = {
        Text(text = "English name")
    }

    /**
     * 17.dp replaces the icon's default size.
     */
    internal val smallCloseIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(17.dp))
    }

    internal val secondDeleteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal val thirdLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }

    internal val chevronIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.ChevronRight, contentDescription = null)
    }

    internal val fourthLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }
}
