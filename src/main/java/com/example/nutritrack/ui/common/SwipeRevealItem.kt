/*
 * Shows a list row whose content can be dragged left to uncover a delete button behind it, and
 * whose long press opens an action menu. Drag deltas move one shared Animatable offset, kept
 * between minus the button width and zero. When the drag is released, a spring settles the row
 * fully open or fully closed. Every menu item sets menuExpanded to false before it runs its
 * callback, so the menu is closed by the time the callback acts.
 */
package com.example.nutritrack.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Kaardirea wrapper, mis toetab:
 *  - horisontaalset swipe-avamist vasakule (Kustuta)
 *  - pikka vajutust → dropdown menüü (Muuda, Ära soovita / Soovita jälle, Kustuta)
 *
 * onDelete = swipe-nupu või dropdown-delete tegevus
 * onEdit = valikuline dropdown-muuda (kui null, siis menüüs seda rida pole)
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SwipeRevealItem(
    onDelete: () -> Unit,
    onEdit: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onToggleExclude: (() -> Unit)? = null,
    excluded: Boolean = false,
    content: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    val actionWidth = 72.dp
    // The drag limit is in pixels because drag deltas arrive in pixels; at density 2.0 this gives
    // 144, so the offset ranges from -144 to 0.
    val actionWidthPx = with(LocalDensity.current) { actionWidth.toPx() }
    // Zero means closed and negative values mean shifted left; remember keeps the offset across
    // recompositions.
    val offsetX = remember { Animatable(0f) }
    var menuExpanded by remember { mutableStateOf(false) }

    // Children are stacked in order, so the delete row lies underneath and the foreground card,
    // which has an opaque surface background, covers it until it moves.
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Tagumine tegevus — nähtav kui element lükatakse vasakule
        Row(
            modifier = Modifier
                .matchParentSize(),
            horizontalArrangement = Arrangement.End
        ) {
            // The button is exactly actionWidth wide, so a fully opened row uncovers the whole
            // button and nothing more.
            Box(
                modifier = Modifier
                    .width(actionWidth)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .clickable { onDelete() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Kustuta",
                    tint = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
        // Esikaart, mida saab swipe-da vasakule / vajutada
        val dragState = rememberDraggableState { delta ->
            val newValue = (offsetX.value + delta)
                .coerceIn(-actionWidthPx, 0f)
            // scope.launch, sest rememberDraggableState callback ei ole suspend
            scope.launch { offsetX.snapTo(newValue) }
        }
        // With a 144 px limit, a release at -80 passes the halfway point of -72 and springs to
        // -144; a release at -60 springs back to 0. Clamping in dragState stops rightward drags
        // from moving the card past 0.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .background(MaterialTheme.colorScheme.surface)
                .combinedClickable(
                    onLongClick = { menuExpanded = true },
                    onClick = { onClick?.invoke() }
                )
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        val target = if (offsetX.value < -actionWidthPx / 2f) -actionWidthPx else 0f
                        scope.launch { offsetX.animateTo(target, spring(dampingRatio = Spring.DampingRatioMediumBouncy)) }
                    }
                )
        ) {
            // The content is moved only by the parent Box offset, so it slides together with the
            // card background.
            content()
        }

        // The menu opens only from a long press on the card; a swipe never opens it.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false }
        ) {
            // If onEdit is null, the edit row is not added to the menu at all.
            if (onEdit != null) {
                DropdownMenuItem(
                    text = { Text("Muuda") },
                    onClick = { menuExpanded = false; onEdit() }
                )
            }
            if (onToggleExclude != null) {
                // The label follows the excluded flag passed in by the caller; this component does
                // not flip that flag itself.
                DropdownMenuItem(
                    text = { Text(if (excluded) "Soovita jälle" else "Ära soovita") },
                    onClick = { menuExpanded = false; onToggleExclude() }
                )
            }
            // The delete item is always shown, and it calls the same onDelete as the button behind
            // the card.
            DropdownMenuItem(
                text = { Text("Kustuta") },
                onClick = { menuExpanded = false; onDelete() }
            )
        }
    }
}
