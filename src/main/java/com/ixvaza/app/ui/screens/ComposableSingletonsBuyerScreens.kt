/*
 * Holds prebuilt composable lambdas for the buyer screens as top-level values, so each icon or
 * label slot gets the same lambda instance on every recomposition. Each value takes no arguments:
 * most draw one outlined Material icon with no content description, two show fixed payment labels,
 * and one wraps an icon in a rounded surface. Values with a receiver type plug into slots that run
 * inside a Box or a lazy list item. Nothing here holds state; colors are read from MaterialTheme
 * when the lambda composes, so they follow the current theme.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.ui.components.LoadingBox

/**
 * The BoxScope receiver lets this fill a slot whose content runs inside a Box; a null
 * contentDescription means accessibility services announce nothing for it.
 */
@kotlin.jvm.JvmField
internal val notificationsBadgeIcon: @Composable BoxScope.() -> Unit = { -> Icon(imageVector = Icons.Outlined.NotificationsActive, contentDescription = null) }

/**
 * The LazyItemScope receiver matches a lazy list's item content lambda, so this can be passed
 * straight to an item call as a loading row.
 */
@kotlin.jvm.JvmField
internal val loadingItem: @Composable LazyItemScope.() -> Unit = { -> LoadingBox() }

/**
 * The tint is read from the theme's onSurfaceVariant each time this composes.
 */
@kotlin.jvm.JvmField
internal val chevronIcon: @Composable () -> Unit = { -> 
                Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
             }

@kotlin.jvm.JvmField
internal val searchLeadingIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Search, contentDescription = null) }

@kotlin.jvm.JvmField
internal val searchButtonIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Search, contentDescription = null) }

@kotlin.jvm.JvmField
internal val removeIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Remove, contentDescription = null) }

@kotlin.jvm.JvmField
internal val addIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Add, contentDescription = null) }

@kotlin.jvm.JvmField
internal val bankKhqrLabel: @Composable () -> Unit = { -> Text("Bank / KHQR") }

@kotlin.jvm.JvmField
internal val codLabel: @Composable () -> Unit = { -> Text("COD") }

/**
 * Tinted with primary, while the untinted icons here take the content color of their container.
 */
@kotlin.jvm.JvmField
internal val checkCircleIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }

/**
 * 10.dp of padding on every side adds 20.dp to each dimension; there is no background, unlike
 * notificationsIconSurface.
 */
@kotlin.jvm.JvmField
internal val notificationsIcon: @Composable () -> Unit = { -> 
                        Icon(Icons.Outlined.Notifications, null, modifier = Modifier.padding(10.dp),
                            tint = MaterialTheme.colorScheme.primary)
                    }

/**
 * Draws the same padded icon as notificationsIcon inside a 12.dp rounded primaryContainer surface,
 * so it appears as a tinted tile.
 */
@kotlin.jvm.JvmField
internal val notificationsIconSurface: @Composable () -> Unit = { -> 
                Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primaryContainer) { Icon(Icons.Outlined.Notifications, null, modifier = Modifier.padding(10.dp), tint = MaterialTheme.colorScheme.primary) }
            }
