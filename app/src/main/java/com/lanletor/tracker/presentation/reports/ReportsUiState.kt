/*
 * Immutable state for the reports screen, holding the chosen guard and period, a loading flag,
 * absence report results, and pending export, share and error outputs.
 */
package com.lanletor.tracker.presentation.reports

import android.content.Intent
import com.lanletor.tracker.domain.model.ReportPeriodType
import com.lanletor.tracker.domain.model.SimpleAbsenceReport

/**
 * Every field has a default, so ReportsUiState() is the initial state: daily period, not loading,
 * and no reports, messages or intent.
 */
data class ReportsUiState(
    val guardId: String? = null,
    val selectedPeriodType: ReportPeriodType = ReportPeriodType.DAILY,
    val isLoading: Boolean = false,
    val summaryReport: SimpleAbsenceReport? = null,
    val detailedReports: List<SimpleAbsenceReport> = emptyList(),
    val exportMessage: String? = null,
    val shareIntent: Intent? = null,
    val errorMessage: String? = null,
)
