/*
 * Backs a settings screen with one StateFlow of SettingsUiState, where each public action launches
 * a coroutine in viewModelScope and replaces the state with a copy, so fields it does not name
 * keep their current values. loadSettings takes one battery reading and one storage status and
 * derives from them both the polling-frequency text and the recommendation list. performCleanup
 * and runIntegrationTest each raise their own busy flag, clear their previous output, then write
 * either the result or the exception message.
 */
package com.lanletor.tracker.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanletor.tracker.util.BatteryMonitor
import com.lanletor.tracker.util.IntegrationTestHelper
import com.lanletor.tracker.util.StorageManager
import com.lanletor.tracker.util.StorageStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val batteryMonitor: BatteryMonitor,
    private val storageManager: StorageManager,
    private val integrationTestHelper: IntegrationTestHelper
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, while observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    fun loadSettings() {
        viewModelScope.launch {
            try {
                // first() takes a single current value and stops collecting, so the shown battery
                // level does not follow later changes until loadSettings runs again.
                val batteryLevel = batteryMonitor.getBatteryLevel().first()
                val storageStatus = storageManager.checkStorageStatus()
                
                // Recommendations and the polling text both come from this same battery reading,
                // so their thresholds stay consistent with each other.
                val recommendations = generateRecommendations(batteryLevel, storageStatus)

                _uiState.value = _uiState.value.copy(
                    batteryLevel = batteryLevel,
                    locationPollingFrequency = getLocationPollingFrequency(batteryLevel),
                    storageStatus = storageStatus,
                    recommendations = recommendations
                )
            } catch (e: Exception) {
                // Only errorMessage is set here, so the battery and storage fields keep whatever values
                // they had before the failure.
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Failed to load settings: ${e.message}"
                )
            }
        }
    }

    fun performCleanup() {
        viewModelScope.launch {
            // The old cleanupMessage is cleared up front so it does not show while this run is in
            // progress. Every path below sets isCleaningUp back to false.
            _uiState.value = _uiState.value.copy(isCleaningUp = true, cleanupMessage = null)
            
            try {
                val cleanupResult = storageManager.performCleanup()
                
                if (cleanupResult.success) {
                    // With deletedFiles and freedBytes both 0, the message is only "Cleanup
                    // completed successfully. ", including its trailing space.
                    val message = buildString {
                        append("Cleanup completed successfully. ")
                        if (cleanupResult.deletedFiles > 0) {
                            append("Deleted ${cleanupResult.deletedFiles} old files. ")
                        }
                        if (cleanupResult.freedBytes > 0) {
                            append("Freed ${storageManager.formatBytes(cleanupResult.freedBytes)}.")
                        }
                    }
                    
                    // Refresh storage status
                    val updatedStorageStatus = storageManager.checkStorageStatus()
                    
                    // recommendations are not rebuilt here, so they still reflect the storage
                    // status from the last loadSettings call.
                    _uiState.value = _uiState.value.copy(
                        isCleaningUp = false,
                        storageStatus = updatedStorageStatus,
                        cleanupMessage = message
                    )
                } else {
                    // Failures are reported through cleanupMessage, not errorMessage, so they appear
                    // where the cleanup result is shown.
                    _uiState.value = _uiState.value.copy(
                        isCleaningUp = false,
                        cleanupMessage = "Cleanup failed: ${cleanupResult.error}"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isCleaningUp = false,
                    cleanupMessage = "Cleanup failed: ${e.message}"
                )
            }
        }
    }

    /**
     * Entries are appended in a fixed order of battery, storage and then general. The two general
     * entries are always added, so the list is never empty. For example, battery 15 with a warning
     * level, 1200 records and a 60MB database gives seven entries.
     */
    private fun generateRecommendations(batteryLevel: Int, storageStatus: StorageStatus): List<String> {
        val recommendations = mutableListOf<String>()

        // Battery recommendations
        if (batteryLevel < 20) {
            recommendations.add("Battery is low. Consider charging your device or enabling power saving mode.")
        }
        
        // This check overlaps the one above, so a level below 20 produces both battery messages.
        if (batteryLevel < 50) {
            recommendations.add("Reduce location polling frequency to conserve battery.")
        }

        // Storage recommendations
        if (storageStatus.isCriticalLevel) {
            recommendations.add("Storage is critically low. Clean up old data immediately.")
        } else if (storageStatus.isWarningLevel) {
            recommendations.add("Storage is running low. Consider cleaning up old data.")
        }

        if (storageStatus.locationRecordCount > 1000) {
            recommendations.add("You have many unsynced location records. Sync when connected to WiFi.")
        }

        // 50 * 1024 * 1024 is 52,428,800 bytes, which is computed as an Int and compared with
        // databaseSize.
        if (storageStatus.databaseSize > 50 * 1024 * 1024) { // 50MB
            recommendations.add("Database is large. Consider cleaning up old records.")
        }

        // General recommendations
        recommendations.add("Keep the app running in the background for continuous tracking.")
        recommendations.add("Connect to WiFi regularly to sync data with the server.")

        return recommendations
    }

    fun runIntegrationTest() {
        viewModelScope.launch {
            // Setting testResults to null means no previous output shows while the tests run.
            _uiState.value = _uiState.value.copy(isRunningTest = true, testResults = null)
            
            try {
                val basicTestResult = integrationTestHelper.runBasicIntegrationTest()
                // The tests run one after the other. If either one throws, all output is replaced
                // by the single failure line in the catch block.
                val boundaryTestResult = integrationTestHelper.runBoundaryDetectionTest()
                
                val testOutput = mutableListOf<String>()
                testOutput.add("=== Basic Integration Test ===")
                testOutput.addAll(basicTestResult.details)
                testOutput.add("")
                testOutput.add("=== Boundary Detection Test ===")
                testOutput.addAll(boundaryTestResult.details)
                testOutput.add("")
                testOutput.add("=== Summary ===")
                testOutput.add("Basic Test: ${basicTestResult.passed} passed, ${basicTestResult.failed} failed")
                testOutput.add("Boundary Test: ${boundaryTestResult.passed} passed, ${boundaryTestResult.failed} failed")
                // The overall verdict comes from the two success flags, not from the failed counts
                // shown above it.
                testOutput.add(if (basicTestResult.success && boundaryTestResult.success) "✅ All tests passed!" else "❌ Some tests failed")
                
                _uiState.value = _uiState.value.copy(
                    isRunningTest = false,
                    testResults = testOutput
                )
                
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isRunningTest = false,
                    testResults = listOf("❌ Integration test failed: ${e.message}")
                )
            }
        }
    }

    /**
     * The comparisons are strict. A level of 51 gives Normal, 50 gives Optimized, and 20 gives
     * Power Saving.
     */
    private fun getLocationPollingFrequency(batteryLevel: Int): String {
        return when {
            batteryLevel > 50 -> "Normal (30s moving, 2min stationary)"
            batteryLevel > 20 -> "Optimized (1min moving, 3min stationary)"
            else -> "Power Saving (2min moving, 5min stationary)"
        }
    }
}
