package com.lanletor.tracker.presentation.dashboard

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanletor.tracker.data.auth.AuthenticationManagerImpl
import com.lanletor.tracker.data.network.NetworkConnectivityMonitor
import com.lanletor.tracker.data.repository.GuardRepositoryImpl
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.GuardStatus
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.domain.service.DataSyncService
import com.lanletor.tracker.service.LocationTrackingService
import com.lanletor.tracker.util.BackgroundExecutionManager
import com.lanletor.tracker.util.LocationPermissionHelper
import com.lanletor.tracker.util.ServiceStatusManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val application: Application,
    private val guardRepository: GuardRepository,
    private val authManager: AuthenticationManager,
    private val networkMonitor: NetworkConnectivityMonitor,
    private val syncService: DataSyncService,
    private val backgroundExecutionManager: BackgroundExecutionManager,
    private val serviceStatusManager: ServiceStatusManager
) : ViewModel() {
    
    /**
     * Every write replaces the whole state through copy(), so fields not named in a copy keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()
    
    private var locationUpdateJob: Job? = null
    private var periodicRefreshJob: Job? = null
    
    // Accessors for shared components
    fun getBackgroundExecutionManager() = backgroundExecutionManager
    fun getNetworkMonitor() = networkMonitor
    fun getSyncService() = syncService
    
    init {
        // Monitor location tracking status in real-time
        viewModelScope.launch {
            // This collects for the ViewModel's whole lifetime. Each emission overwrites
            // isLocationTracking, including the false set when permission is missing.
            serviceStatusManager.isLocationTrackingActive().collect { isActive ->
                _uiState.value = _uiState.value.copy(isLocationTracking = isActive)
            }
        }
    }
    
    fun loadDashboardData(guardId: String) {
        viewModelScope.launch {
            // isLoading is cleared on every path: server result, local data and the catch.
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            try {
                // Start automatic data sync
                syncService.startAutoSync()
                
                // Get current authenticated user's username
                val authManager = authManager as? AuthenticationManagerImpl
                // The username becomes "Unknown" when the manager is not AuthenticationManagerImpl
                // or has no user. It only appears in fallback guards.
                val currentUsername = authManager?.getCurrentUsername() ?: "Unknown"
                
                // Try to load guard profile from the server first, then from local data if needed
                val guard = guardRepository.refreshGuardFromServer(guardId)
                
                // A server result always wins. Local data is read only when the refresh returns
                // null; an exception from the refresh goes to the catch below instead.
                if (guard != null) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        currentGuard = guard
                    )
                    
                    // Start location tracking for this guard (now that we have guard data)
                    startLocationTrackingAndLoadStatus(guardId, currentUsername, guard)
                } else {
                    // If server fetch failed, try local data from repository
                    guardRepository.getGuardProfile(guardId).first().let { local ->
                        
                        val finalGuard = local ?: createFallbackGuard(guardId, currentUsername)
                        
                        // One reading of the local profile, so this returns and the periodic
                        // refresh below starts; that refresh brings later server changes.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            currentGuard = finalGuard
                        )
                        
                        // Start location tracking for this guard (now that we have guard data)
                        startLocationTrackingAndLoadStatus(guardId, currentUsername, finalGuard)
                    }
                }
                
                // Start periodic refresh to keep data in sync
                startPeriodicGuardRefresh(guardId)
                
            } catch (e: Exception) {
                // A cleared ViewModel cancels this load; that is no failure and starts nothing.
                if (e is CancellationException) throw e
                // Any exception in the try, including one from starting auto-sync, ends here. The
                // dashboard still gets a guard built from the id, so the screen is never left
                // without a current guard.
                val authManager = authManager as? AuthenticationManagerImpl
                val currentUsername = authManager?.getCurrentUsername() ?: "Unknown"
                val fallback = createFallbackGuard(guardId, currentUsername)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    currentGuard = fallback,
                    errorMessage = "Failed to load guard data: ${e.message}"
                )
                
                // Start location tracking even if other operations fail
                startLocationTrackingAndLoadStatus(guardId, currentUsername, fallback)
            }
        }
    }
    
    /**
     * When permission is granted, this suspends for about one second. The guard status is loaded
     * whether or not tracking started.
     */
    private suspend fun startLocationTrackingAndLoadStatus(guardId: String, currentUsername: String, guard: Guard) {
        // Check if we have location permissions
        if (!LocationPermissionHelper.hasLocationPermissions(application)) {
            _uiState.value = _uiState.value.copy(
                isLocationTracking = false,
                errorMessage = "Location permission required for tracking"
            )
        } else {
            // Start the actual location tracking service
            LocationTrackingService.startTracking(application, guardId)
            
            // Give the service a moment to start, then check its actual status
            delay(1000)
            // After the delay, the service's real state is read rather than assuming startTracking
            // succeeded.
            serviceStatusManager.checkAndUpdateTrackingStatus(application)
        }
        
        // Load current guard status
        loadCurrentGuardStatus(guardId, currentUsername, guard)
    }
    
    private fun startPeriodicGuardRefresh(guardId: String) {
        // Cancel first so that repeated loadDashboardData calls, such as from refreshData, keep a
        // single refresh loop.
        periodicRefreshJob?.cancel()
        periodicRefreshJob = viewModelScope.launch {
            while (true) {
                // 300000 ms = 5 minutes. The first refresh comes five minutes after start, not at
                // once. The loop ends only when the job is cancelled, at this delay.
                delay(300000) // Refresh every 5 minutes
                
                try {
                    // Try to refresh only this guard from server
                    val refreshedGuard = guardRepository.refreshGuardFromServer(guardId)
                    
                    // A null result leaves the current guard and status unchanged.
                    if (refreshedGuard != null) {
                        // Update current guard in UI with fresh data
                        _uiState.value = _uiState.value.copy(
                            currentGuard = refreshedGuard
                        )
                        
                        // Also update currentGuardStatus if it exists
                        val currentStatus = _uiState.value.currentGuardStatus
                        // The status holds its own copy of the guard, so it is patched too to keep
                        // both in step.
                        if (currentStatus != null) {
                            _uiState.value = _uiState.value.copy(
                                currentGuardStatus = currentStatus.copy(guard = refreshedGuard)
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Silent failure - don't disturb UI for background refresh
                }
            }
        }
    }
    
    /**
     * Each id picks a fixed position and value. Unknown ids get the same values as "guard2".
     */
    private fun createFallbackGuard(guardId: String, currentUsername: String): Guard {
        // Fallback guard used when no guard data could be loaded
        return when (guardId) {
            "guard1" -> Guard(guardId, currentUsername, LatLng(17.6868, 83.2185), 50.0, true, null, null)
            "guard2" -> Guard(guardId, currentUsername, LatLng(17.7231, 83.3008), 75.0, true, null, null)
            "guard3" -> Guard(guardId, currentUsername, LatLng(17.7041, 83.2977), 60.0, true, null, null)
            else -> Guard(guardId, currentUsername, LatLng(17.7231, 83.3008), 75.0, true, null, null)
        }
    }
    
    private suspend fun loadGuardStatuses(guards: List<Guard>) {
        // Intentionally does nothing
    }
    
    private fun loadCurrentGuardStatus(guardId: String, currentUsername: String, guard: Guard) {
        // Only one status collector runs at a time. The previous one is cancelled before a new one
        // starts with the given guard.
        locationUpdateJob?.cancel()
        
        locationUpdateJob = viewModelScope.launch {
            try {
                // Get repository reference
                val repoImpl = guardRepository as? GuardRepositoryImpl
                
                // Only GuardRepositoryImpl exposes the location-record flow. The combined flow
                // emits once both sources have emitted, then on every change of either.
                if (repoImpl != null) {
                    // Combine guard location record and absence events for immediate updates
                    kotlinx.coroutines.flow.combine(
                        guardRepository.getAbsenceEvents(guardId),
                        repoImpl.getLastLocationRecordFlow(guardId)
                    ) { absenceEvents, locationRecord ->
                        GuardStatus(
                            guard = guard,
                            lastLocation = locationRecord, // Use real-time flow from repository
                            absenceEvent = absenceEvents.firstOrNull { it.isActive() },
                            lastUpdateTime = locationRecord?.timestamp ?: System.currentTimeMillis(),
                            connectionStatus = if (locationRecord != null) com.lanletor.tracker.domain.model.ConnectionStatus.ONLINE else com.lanletor.tracker.domain.model.ConnectionStatus.OFFLINE
                        )
                    }.collect { status ->
                        _uiState.value = _uiState.value.copy(
                            currentGuardStatus = status
                        )
                    }
                } else {
                    // Fallback if cast fails
                    guardRepository.getAbsenceEvents(guardId).collect { absenceEvents ->
                        val lastLocationRecord = repoImpl?.getLastLocationRecord(guardId)
                        val guardStatus = GuardStatus(
                            guard = guard,
                            lastLocation = lastLocationRecord,
                            absenceEvent = absenceEvents.firstOrNull { it.isActive() },
                            lastUpdateTime = lastLocationRecord?.timestamp ?: System.currentTimeMillis(),
                            connectionStatus = if (lastLocationRecord != null) com.lanletor.tracker.domain.model.ConnectionStatus.ONLINE else com.lanletor.tracker.domain.model.ConnectionStatus.OFFLINE
                        )
                        
                        _uiState.value = _uiState.value.copy(
                            currentGuardStatus = guardStatus
                        )
                    }
                }
            } catch (e: Exception) {
                // A collector cancelled for its successor leaves the state to that successor.
                if (e is CancellationException) throw e
                // Even if location flow fails, still show guard status without location
                val guardStatus = GuardStatus(
                    guard = guard,
                    lastLocation = null,
                    absenceEvent = null,
                    lastUpdateTime = null,
                    connectionStatus = com.lanletor.tracker.domain.model.ConnectionStatus.OFFLINE
                )
                
                // A failure in either flow replaces the status with an offline one that has no
                // location or absence. Collection then stops until loadCurrentGuardStatus runs
                // again.
                _uiState.value = _uiState.value.copy(
                    currentGuardStatus = guardStatus
                )
            }
        }
    }
    
    /**
     * Tracking is stopped before auto-sync and the session are ended.
     */
    fun logout() {
        viewModelScope.launch {
            // Stop location tracking service
            LocationTrackingService.stopTracking(application)
            
            syncService.stopAutoSync()
            authManager.logout()
        }
    }
    
    fun triggerManualSync() {
        viewModelScope.launch {
            syncService.syncPendingData()
        }
    }
    
    /**
     * Clear sync queue
     */
    fun clearSyncQueue() {
        viewModelScope.launch {
            try {
                // This would need to be implemented in the repository
                android.util.Log.w("DashboardViewModel", "Clear sync queue requested - implement DAO access")
            } catch (e: Exception) {
                android.util.Log.e("DashboardViewModel", "Failed to clear sync queue: ${e.message}", e)
            }
        }
    }
    
    /**
     * Each call restarts auto-sync, tracking and the refresh loop for the loaded guard. With no
     * guard yet, only the service status check runs.
     */
    fun refreshData() {
        val currentGuard = _uiState.value.currentGuard
        if (currentGuard != null) {
            loadDashboardData(currentGuard.id)
        }
        // Also check and update service status
        serviceStatusManager.checkAndUpdateTrackingStatus(application)
    }
    
    /**
     * Refresh current guard's position and status from server
     */
    fun refreshGuardPosition() {
        // Nothing happens when no guard is loaded yet. A null from the server changes nothing and
        // shows no error.
        val currentGuard = _uiState.value.currentGuard
        if (currentGuard != null) {
            viewModelScope.launch {
                try {
                    val refreshedGuard = guardRepository.refreshGuardFromServer(currentGuard.id)
                    if (refreshedGuard != null) {
                        _uiState.value = _uiState.value.copy(currentGuard = refreshedGuard)
                        
                        // Also refresh the current status
                        val authManager = authManager as? AuthenticationManagerImpl  
                        val currentUsername = authManager?.getCurrentUsername() ?: "Unknown"
                        // Status collection is restarted so the new status carries the refreshed
                        // guard.
                        loadCurrentGuardStatus(currentGuard.id, currentUsername, refreshedGuard)
                    }
                } catch (e: Exception) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = "Failed to refresh guard position: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * The tracking service and auto-sync keep running here; only logout stops them.
     */
    override fun onCleared() {
        super.onCleared()
        periodicRefreshJob?.cancel()
        locationUpdateJob?.cancel()
    }
}
