/*
 * Holds the report screen's state for one guard and rebuilds it whenever the guard or the selected
 * period changes. generateReports reads the guard's absence events once, keeps those starting
 * inside the period, and publishes a summary plus one row per event through uiState. exportReport
 * turns the last published rows into a CSV file and exposes a share intent, which the UI then
 * clears with onShareIntentHandled or clearExportMessage. loadReports must run first, because
 * nothing is generated or exported while guardId is null.
 */
package com.lanletor.tracker.presentation.reports

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanletor.tracker.domain.model.ReportPeriod
import com.lanletor.tracker.domain.model.ReportPeriodType
import com.lanletor.tracker.domain.model.ReportType
import com.lanletor.tracker.domain.model.SimpleAbsenceReport
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.domain.service.FileExportService
import com.lanletor.tracker.domain.service.ReportService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ReportsViewModel @Inject constructor(
    private val guardRepository: GuardRepository,
    private val reportService: ReportService,
    private val fileExportService: FileExportService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    /**
     * The single source of screen state; every update copies the current value, so fields not
     * named in a copy keep their previous contents.
     */
    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState.asStateFlow()
    /**
     * Tracks only the report-generation pass so a newer selection can cancel it; export coroutines
     * are not stored here.
     */
    private var reportJob: Job? = null
    
    /**
     * The guard id is stored before generating, because generateReports returns at once while it
     * is null.
     */
    fun loadReports(guardId: String) {
        _uiState.value = _uiState.value.copy(guardId = guardId)
        generateReports()
    }
    
    /**
     * Before loadReports has run, this only records the period and produces no report.
     */
    fun selectPeriod(periodType: ReportPeriodType) {
        _uiState.value = _uiState.value.copy(selectedPeriodType = periodType)
        generateReports()
    }
    
    private fun generateReports() {
        // The coroutine uses this snapshot's guard and period, not state that changes after the
        // launch.
        val currentState = _uiState.value
        val guardId = currentState.guardId ?: return
        
        // A newer selection replaces the pass still running, so a stale period cannot overwrite it.
        reportJob?.cancel()
        reportJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            try {
                // Get all absence events for the guard
                val allEvents = guardRepository.getAbsenceEvents(guardId).first()
                
                // Filter events based on selected period
                val (startTime, endTime) = currentState.selectedPeriodType.getTimeRange()
                // Both bounds are inclusive and only the start time is tested, so an event that
                // began before startTime but ran into the period is left out.
                val filteredEvents = allEvents.filter { 
                    it.startTime >= startTime && it.startTime <= endTime 
                }
                
                // Map the selected period to a report type
                val reportType = when (currentState.selectedPeriodType) {
                    ReportPeriodType.DAILY -> ReportType.DAILY
                    ReportPeriodType.WEEKLY -> ReportType.WEEKLY
                    ReportPeriodType.MONTHLY -> ReportType.MONTHLY
                }
                
                val reportPeriod = ReportPeriod(startTime, endTime, reportType)
                
                // Calculate summary statistics
                val totalDuration = filteredEvents.sumOf { 
                    // Events whose duration is null are measured with getCurrentDuration, so their
                    // length is taken at the moment the report is computed.
                    it.duration ?: it.getCurrentDuration() 
                }
                // An empty period yields 0 instead of null.
                val longestDuration = filteredEvents.maxOfOrNull { 
                    it.duration ?: it.getCurrentDuration() 
                } ?: 0L
                // Integer division truncates: durations of 10 and 5 give 15 / 2 = 7.
                val averageDuration = if (filteredEvents.isNotEmpty()) {
                    filteredEvents.sumOf { it.duration ?: it.getCurrentDuration() } / filteredEvents.size
                } else 0L
                
                // Create summary report
                val summaryReport = SimpleAbsenceReport(
                    guardId = guardId,
                    period = reportPeriod,
                    startTime = startTime,
                    endTime = endTime,
                    totalAbsences = filteredEvents.size,
                    totalDuration = totalDuration,
                    longestDuration = longestDuration,
                    averageDuration = averageDuration
                )
                
                // Create detailed reports for each event
                val detailedReports = filteredEvents.map { event ->
                    SimpleAbsenceReport(
                        guardId = guardId,
                        period = reportPeriod,
                        startTime = event.startTime,
                        endTime = event.endTime,
                        totalAbsences = 1,
                        totalDuration = event.duration ?: event.getCurrentDuration(),
                        longestDuration = event.duration ?: event.getCurrentDuration(),
                        averageDuration = event.duration ?: event.getCurrentDuration(),
                        event.reason
                    )
                }.sortedByDescending { it.startTime }
                
                // A successful pass clears any earlier export message but leaves shareIntent
                // untouched.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    summaryReport = summaryReport,
                    detailedReports = detailedReports,
                    exportMessage = null
                )
                
            } catch (e: Exception) {
                // Rethrowing lets a pass cancelled by a newer selection end quietly instead of
                // showing an error.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Failed to load reports: ${e.message}"
                )
            }
        }
    }

    fun exportReport() {
        // Export uses the rows and period from the last completed pass captured in this snapshot.
        val currentState = _uiState.value
        val guardId = currentState.guardId ?: return
        // With no summary generated yet, there is nothing to export and the call does nothing.
        val summaryReport = currentState.summaryReport ?: return
        
        // This job is not cancelled by a new period selection, so several exports can run at once.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(exportMessage = "Exporting report...")
                
                // Generate CSV content
                val csvContent = reportService.exportToCSV(guardId, currentState.detailedReports, summaryReport.period)
                
                // Save to file
                val exportResult = fileExportService.exportCSVToFile(
                    csvContent,
                    guardId,
                    currentState.selectedPeriodType.displayName
                )
                
                // Failures returned inside the Result reach onFailure, while exceptions thrown by
                // exportToCSV or shareCSVFile reach the catch; both paths show the same message.
                exportResult.fold(
                    onSuccess = { savedFile ->
                        // Create share intent
                        val shareIntent = fileExportService.shareCSVFile(savedFile)
                        
                        _uiState.value = _uiState.value.copy(
                            exportMessage = "Report exported to ${savedFile.name}. Ready to share!",
                            shareIntent = shareIntent
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            exportMessage = "Export failed: ${error.message}"
                        )
                    }
                )
                
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    exportMessage = "Export failed: ${e.message}"
                )
            }
        }
    }
    
    /**
     * Dismissing the message also drops any pending share intent.
     */
    fun clearExportMessage() {
        _uiState.value = _uiState.value.copy(exportMessage = null, shareIntent = null)
    }
    
    /**
     * Only the intent is cleared, so it is acted on once while the message stays visible.
     */
    fun onShareIntentHandled() {
        _uiState.value = _uiState.value.copy(shareIntent = null)
    }
}
