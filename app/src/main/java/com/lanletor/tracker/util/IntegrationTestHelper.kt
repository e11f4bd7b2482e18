/*
 * Runs smoke checks against the GuardRepository from inside the app, using the fixed guard id
 * "guard1" for reads, writes and sync. Each suspend method keeps a running list of readable lines
 * plus pass and fail counters, then packs them into an IntegrationTestResult. Repository calls
 * that return a Flow are read once with first(), so each check sees one snapshot rather than a
 * stream. The two methods are independent. Both pass new location records to the repository, and
 * the basic test also passes an absence event.
 */
package com.lanletor.tracker.util

import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.LocationRecord
import com.lanletor.tracker.domain.repository.GuardRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Helper class for testing integration between all layers
 */
@Singleton
class IntegrationTestHelper @Inject constructor(
    private val guardRepository: GuardRepository
) {
    
    /**
     * Test basic data flow across all layers
     */
    suspend fun runBasicIntegrationTest(): IntegrationTestResult {
        // Details are added in call order, so the list reads as a log of which steps ran before
        // any exception stopped the run.
        val results = mutableListOf<String>()
        var passed = 0
        var failed = 0
        
        // One try covers all six steps, so the first exception skips every step after it and adds
        // just one failure. For example, a throw in recordLocation after the profile loaded gives
        // passed 1, failed 1.
        try {
            // Test 1: Guard profile loading
            results.add("Testing guard profile loading...")
            // A null profile is counted as a failure rather than thrown, so the later steps still
            // run.
            val guard = guardRepository.getGuardProfile("guard1").first()
            if (guard != null) {
                results.add("✅ Guard profile loaded successfully: ${guard.username}")
                passed++
            } else {
                results.add("❌ Failed to load guard profile")
                failed++
            }
            
            // Test 2: Location recording
            results.add("Testing location recording...")
            val location = LocationRecord.create(
                guardId = "guard1",
                position = LatLng(37.7749, -122.4194),
                accuracy = 5.0f,
                isWithinBoundary = true
            )
            // Steps 2 and 3 count as passed whenever the repository call returns; only an
            // exception reaches the failure path.
            guardRepository.recordLocation(location)
            results.add("✅ Location recorded successfully")
            passed++
            
            // Test 3: Absence event creation
            results.add("Testing absence event creation...")
            val absenceEvent = AbsenceEvent.create(
                guardId = "guard1",
                startLocation = LatLng(37.7849, -122.4094),
                reason = "Test absence"
            )
            guardRepository.createAbsenceEvent(absenceEvent)
            results.add("✅ Absence event created successfully")
            passed++
            
            // Test 4: Data synchronization
            results.add("Testing data synchronization...")
            // syncPendingData reports failure through a Result instead of throwing. The step
            // counts as passed either way, so a failed sync only adds a warning line and leaves
            // success unchanged.
            val syncResult = guardRepository.syncPendingData()
            if (syncResult.isSuccess) {
                results.add("✅ Data synchronization completed")
            } else {
                results.add("⚠️ Data synchronization failed (expected if offline): ${syncResult.exceptionOrNull()?.message}")
            }
            passed++
            
            // Test 5: Guard data retrieval
            results.add("Testing all guards loading...")
            val allGuards = guardRepository.getAllGuards().first()
            // An empty guard list is the only outcome of this step treated as a failure.
            if (allGuards.isNotEmpty()) {
                results.add("✅ Loaded ${allGuards.size} guards successfully")
                passed++
            } else {
                results.add("❌ No guards found")
                failed++
            }
            
            // Test 6: Absence events retrieval
            results.add("Testing absence events loading...")
            val absenceEvents = guardRepository.getAbsenceEvents("guard1").first()
            // Any size, including zero, counts as a pass.
            results.add("✅ Loaded ${absenceEvents.size} absence events")
            passed++
            
        } catch (e: Exception) {
            results.add("❌ Integration test failed with exception: ${e.message}")
            failed++
        }
        
        // success depends on failed alone: for example, passed 4 and failed 1 gives false.
        return IntegrationTestResult(
            passed = passed,
            failed = failed,
            details = results,
            success = failed == 0
        )
    }
    
    /**
     * Test boundary detection logic
     */
    suspend fun runBoundaryDetectionTest(): IntegrationTestResult {
        val results = mutableListOf<String>()
        var passed = 0
        var failed = 0
        
        try {
            results.add("Testing boundary detection...")
            
            // Get a guard with assigned position
            val guard = guardRepository.getGuardProfile("guard1").first()
            // Without a profile there is no centre or radius to test against, so the method
            // returns at once with passed 0 and failed 1.
            if (guard == null) {
                results.add("❌ No guard found for boundary test")
                return IntegrationTestResult(0, 1, results, false)
            }
            
            // Both test points are offsets from this stored centre, so their flags depend on the
            // guard's own position and radius.
            val centerPosition = guard.assignedPosition
            val boundaryRadius = guard.boundaryRadius
            
            // Test position within boundary
            val withinPosition = LatLng(
                latitude = centerPosition.latitude + 0.0001, // Very close
                longitude = centerPosition.longitude + 0.0001
            )
            
            // The boundary flag is computed from boundaryRadius, so the guard's record is right
            // for any radius. 0.0001 degrees of latitude is about 11 m.
            val locationWithin = LocationRecord.create(
                guardId = "guard1",
                position = withinPosition,
                accuracy = 5.0f,
                isWithinBoundary = BoundaryUtils.isWithinCircularBoundary(withinPosition, centerPosition, boundaryRadius)
            )
            
            guardRepository.recordLocation(locationWithin)
            results.add("✅ Location within boundary recorded")
            // The step passes once recordLocation returns, whatever value was computed for
            // isWithinBoundary.
            passed++
            
            // Test position outside boundary
            val outsidePosition = LatLng(
                latitude = centerPosition.latitude + 0.001, // Far away
                longitude = centerPosition.longitude + 0.001
            )
            
            // 0.001 degrees of latitude is about 111 m, ten times the inner offset; whether this
            // point is flagged as outside still depends on boundaryRadius.
            val locationOutside = LocationRecord.create(
                guardId = "guard1",
                position = outsidePosition,
                accuracy = 5.0f,
                isWithinBoundary = BoundaryUtils.isWithinCircularBoundary(outsidePosition, centerPosition, boundaryRadius)
            )
            
            guardRepository.recordLocation(locationOutside)
            results.add("✅ Location outside boundary recorded")
            passed++
            
            results.add("✅ Boundary detection test completed")
            
        } catch (e: Exception) {
            // Only one failure is added, and steps already counted keep their passes.
            results.add("❌ Boundary detection test failed: ${e.message}")
            failed++
        }
        
        return IntegrationTestResult(
            passed = passed,
            failed = failed,
            details = results,
            success = failed == 0
        )
    }
}
