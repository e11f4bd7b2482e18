/*
 * Renders one guard's status as a small white label using labelSmall typography and compact
 * padding.
 */
package com.lanletor.tracker.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanletor.tracker.domain.model.GuardStatus

@Composable
internal fun GuardStatusText(
    guardStatus: GuardStatus?
) {
    // A null guardStatus makes the safe call yield null, which matches neither branch, so it falls
    // through to Unknown.
    val statusLabel = when {
        guardStatus?.isInPosition == true -> "In Position"
        guardStatus?.isInPosition == false -> "Away"
        else -> "Unknown"
    }
    // The text is always white and draws no background of its own.
    Text(
        text = statusLabel,
        style = MaterialTheme.typography.labelSmall,
        color = androidx.compose.ui.graphics.Color.White,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
