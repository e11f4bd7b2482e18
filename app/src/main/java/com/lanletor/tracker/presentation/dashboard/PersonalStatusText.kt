/*
 * Renders a bold white status label with the same In Position, Away or Unknown mapping as
 * GuardStatusText, but in larger labelMedium type and with wider padding.
 */
package com.lanletor.tracker.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanletor.tracker.domain.model.GuardStatus

@Composable
internal fun PersonalStatusText(
    guardStatus: GuardStatus?
) {
    // Only a non-null status with isInPosition true or false gets a specific label; a null status
    // reaches the else branch and shows Unknown.
    val statusLabel = when {
        guardStatus?.isInPosition == true -> "In Position"
        guardStatus?.isInPosition == false -> "Away"
        else -> "Unknown"
    }
    Text(
        text = statusLabel,
        style = MaterialTheme.typography.labelMedium,
        color = androidx.compose.ui.graphics.Color.White,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}
