/*
 * Checks the boundary shapes' containment and edge distances, the validation of boundary
 * configurations, the polling interval chosen for a location context, and which errors
 * ErrorHandler turns into notifications. The geometry cases use small hand-picked shapes whose
 * answers can be worked out by hand, with distances compared against LatLng.distanceTo. The
 * Robolectric runner supplies the application context and the shadow NotificationManager that the
 * error handler test needs.
 */
package com.lanletor.tracker.util

import android.app.Notification
import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanletor.tracker.AppGraph
import com.lanletor.tracker.domain.boundary.BoundaryConfiguration
import com.lanletor.tracker.domain.boundary.BoundaryParameters
import com.lanletor.tracker.domain.boundary.BoundaryType
import com.lanletor.tracker.domain.boundary.CircularBoundaryParameters
import com.lanletor.tracker.domain.boundary.PolygonalBoundaryParameters
import com.lanletor.tracker.domain.boundary.RectangularBoundaryParameters
import com.lanletor.tracker.domain.location.LocationContext
import com.lanletor.tracker.domain.location.PollingConfiguration
import com.lanletor.tracker.domain.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BoundaryRulesTest {
    /** An L shape: the south half spans longitudes 0..2, the north half only 0..1. */
    private val lShape = listOf(
        LatLng(0.0, 0.0), LatLng(0.0, 2.0), LatLng(1.0, 2.0), LatLng(1.0, 1.0), LatLng(2.0, 1.0), LatLng(2.0, 0.0)
    )
    /**
     * With vertices (0,0), (0,3) and (6,0), the expected center is (2,1), the average of the
     * vertices, and the expected approximateRadius is the distance to (6,0), the vertex farthest
     * from it.
     */
    private val triangle = listOf(LatLng(0.0, 0.0), LatLng(0.0, 3.0), LatLng(6.0, 0.0))

    @Test
    fun circleIncludesItsEdgeAndMeasuresTheGapOnEitherSide() {
        val center = LatLng(37.4220, -122.0841)
        val point = LatLng(37.4230, -122.0841)
        val d = center.distanceTo(point)
        assertTrue(BoundaryUtils.createCircularBoundary(center, d).contains(point))
        assertFalse(CircularBoundary(center, d - 0.01).contains(point))
        // distanceToEdge is the gap to the circle on either side, 30 m whether the point lies 30 m
        // inside or 30 m outside, never negative.
        assertEquals(30.0, CircularBoundary(center, d + 30).distanceToEdge(point), 1e-6)
        assertEquals(30.0, CircularBoundary(center, d - 30).distanceToEdge(point), 1e-6)
    }

    @Test
    fun rectangleTakesCornersInAnyOrderAndMeasuresInsideAndOutside() {
        val rect = BoundaryUtils.createRectangularBoundary(LatLng(59.0, 12.0), LatLng(61.0, 10.0))
        // Corners given as (59,12) and (61,10) are sorted into north-east (61,12) and south-west
        // (59,10), latitude and longitude each taken separately.
        assertEquals(RectangularBoundary(LatLng(61.0, 12.0), LatLng(59.0, 10.0)), rect)
        assertTrue(rect.contains(LatLng(60.0, 11.9)))
        assertFalse(rect.contains(LatLng(60.0, 12.1)))
        // Inside, the nearest edge is the east one, shortened by the latitude.
        assertEquals(LatLng(60.0, 11.9).distanceTo(LatLng(60.0, 12.0)), rect.distanceToEdge(LatLng(60.0, 11.9)), 10.0)
        // Outside beyond a corner, the distance is to that corner.
        assertEquals(LatLng(62.0, 13.0).distanceTo(LatLng(61.0, 12.0)), rect.distanceToEdge(LatLng(62.0, 13.0)), 1e-6)
    }

    @Test
    fun polygonUsesRayCastingAndNeedsThreePoints() {
        val polygon = BoundaryUtils.createPolygonalBoundary(lShape)
        // (0.5,1.5) lies in the wide south half and (1.5,0.5) in the narrow north half, while
        // (1.5,1.5) is north of latitude 1 but east of longitude 1, in the notch.
        assertTrue(polygon.contains(LatLng(0.5, 1.5)))
        assertTrue(polygon.contains(LatLng(1.5, 0.5)))
        assertFalse(polygon.contains(LatLng(1.5, 1.5)))
        // The nearest edge is the closing one, from the last vertex back to the first.
        assertEquals(LatLng(1.5, 0.2).distanceTo(LatLng(1.5, 0.0)), polygon.distanceToEdge(LatLng(1.5, 0.2)), 1e-6)

        // With two vertices the class itself reports no containment and Double.MAX_VALUE as the
        // distance; only the factory rejects such input, with IllegalArgumentException.
        val line = lShape.take(2)
        assertFalse(PolygonalBoundary(line).contains(LatLng(0.0, 1.0)))
        assertEquals(Double.MAX_VALUE, PolygonalBoundary(line).distanceToEdge(LatLng(0.0, 1.0)), 0.0)
        assertThrows(IllegalArgumentException::class.java) { BoundaryUtils.createPolygonalBoundary(line) }
    }

    @Test
    fun boundaryConfigurationValidatesEachTypeAndItsParameters() {
        fun valid(type: BoundaryType, parameters: BoundaryParameters) =
            BoundaryConfiguration("guard1", type, parameters).isValid()
        val circle = CircularBoundaryParameters(LatLng(37.0, -122.0), 50.0)
        val rect = RectangularBoundaryParameters(LatLng(12.0, 24.0), LatLng(10.0, 20.0))
        val polygon = PolygonalBoundaryParameters(triangle)
        assertTrue(valid(BoundaryType.CIRCULAR, circle))
        assertTrue(valid(BoundaryType.RECTANGULAR, rect))
        assertTrue(valid(BoundaryType.POLYGONAL, polygon))

        assertFalse(valid(BoundaryType.CIRCULAR, rect))
        assertFalse(valid(BoundaryType.RECTANGULAR, polygon))
        assertFalse(valid(BoundaryType.POLYGONAL, circle))
        assertFalse(valid(BoundaryType.CIRCULAR, circle.copy(radius = 0.0)))
        assertFalse(valid(BoundaryType.CIRCULAR, CircularBoundaryParameters(LatLng(91.0, 0.0), 50.0)))
        assertFalse(valid(BoundaryType.RECTANGULAR, rect.copy(northEast = LatLng(12.0, 181.0))))
        assertFalse(valid(BoundaryType.RECTANGULAR, rect.copy(southWest = LatLng(-91.0, 20.0))))
        assertFalse(valid(BoundaryType.POLYGONAL, PolygonalBoundaryParameters(triangle.take(2))))
        assertFalse(valid(BoundaryType.POLYGONAL, PolygonalBoundaryParameters(triangle + LatLng(0.0, 200.0))))

        // The rectangle's center is the midpoint of its corners, (11,22), and its
        // approximateRadius is half the diagonal, the distance from there to a corner.
        assertEquals(LatLng(11.0, 22.0), rect.center)
        assertEquals(LatLng(11.0, 22.0).distanceTo(LatLng(10.0, 20.0)), rect.approximateRadius, 1e-9)
        assertEquals(LatLng(2.0, 1.0), polygon.center)
        assertEquals(LatLng(2.0, 1.0).distanceTo(LatLng(6.0, 0.0)), polygon.approximateRadius, 1e-9)
    }

    @Test
    fun pollingIntervalFollowsMovementBoundaryBatteryAndAccuracy() {
        fun interval(
            speed: Float = 0f, stationary: Int = 0, inside: Boolean = true, battery: Int = 100, accuracy: Float = 10f,
            config: PollingConfiguration = PollingConfiguration()
        ) = config.getIntervalForContext(LocationContext(speed > 1f, inside, battery, accuracy, speed, 0L, stationary))

        // Moving fast gives 15 s; battery 15 stretches that by half to 22.5 s, while battery 30
        // leaves it unchanged.
        assertEquals(15_000L, interval(speed = 6f, battery = 30))
        assertEquals(30_000L, interval(speed = 3f, stationary = 5))
        // Four stationary readings switch to 120 s and three do not, while being outside the
        // boundary gives 10 s even when stationary.
        assertEquals(120_000L, interval(stationary = 4))
        assertEquals(30_000L, interval(stationary = 3))
        assertEquals(10_000L, interval(stationary = 4, inside = false))
        // Battery 14 outside the boundary gives 300 s at accuracy 50, but accuracy 51 gives 5 s
        // even at battery 10.
        assertEquals(300_000L, interval(inside = false, battery = 14, accuracy = 50f))
        assertEquals(22_500L, interval(speed = 6f, battery = 15))
        assertEquals(5_000L, interval(battery = 10, accuracy = 51f))
        // A configured 900 s stationary interval comes out as 600 s and a 1 s moving interval as 5
        // s, so in these cases results stay between 5 s and 10 minutes.
        assertEquals(600_000L, interval(stationary = 4, config = PollingConfiguration(stationaryInterval = 900_000L)))
        assertEquals(5_000L, interval(speed = 6f, config = PollingConfiguration(movingInterval = 1_000L)))
    }

    @Test
    fun errorHandlerNotifiesPermissionAndGpsErrorsButNotNetworkErrors() = runBlocking {
        val handler = ErrorHandler(AppGraph.app)
        val notifications = shadowOf(AppGraph.app.getSystemService(NotificationManager::class.java))
        // single() means the GPS notification takes the place of the permission one rather than
        // adding a second.
        fun title() = notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString()

        handler.handleError(handler.createNetworkError())
        assertTrue(notifications.allNotifications.isEmpty())
        handler.handleError(handler.createLocationPermissionError())
        assertEquals("Location Permission Required", title())
        handler.handleError(handler.createGpsUnavailableError())
        assertEquals("GPS Unavailable", title())
    }
}
