package com.lanletor.tracker.util

import com.lanletor.tracker.domain.model.LatLng

/**
 * Utility functions for geofence boundary checking
 * Provides different boundary types
 */
object BoundaryUtils {
    
    /**
     * Check if a point is within a circular boundary
     * @param point Current position
     * @param center Center of the circular boundary
     * @param radiusMeters Radius of the circle in meters
     * @return true if the point is within the circular boundary
     */
    fun isWithinCircularBoundary(
        point: LatLng,
        center: LatLng,
        radiusMeters: Double
    ): Boolean {
        // The check is inclusive, so a point exactly radiusMeters from center counts as inside.
        return point.distanceTo(center) <= radiusMeters
    }
    
    /**
     * Check if a point is within a rectangular boundary
     * @param point Current position
     * @param northEast Northeast corner of the rectangle
     * @param southWest Southwest corner of the rectangle
     * @return true if the point is within the rectangular boundary
     */
    fun isWithinRectangularBoundary(
        point: LatLng,
        northEast: LatLng,
        southWest: LatLng
    ): Boolean {
        // Edges are inclusive. The test assumes southWest holds the smaller latitude and
        // longitude, as createRectangularBoundary produces; with swapped corners every point is
        // outside.
        return point.latitude <= northEast.latitude &&
                point.latitude >= southWest.latitude &&
                point.longitude <= northEast.longitude &&
                point.longitude >= southWest.longitude
    }
    
    /**
     * Check if a point is within a polygonal boundary using ray casting algorithm
     * @param point Current position
     * @param polygon List of vertices forming the polygon in order
     * @return true if the point is within the polygonal boundary
     */
    fun isWithinPolygonalBoundary(
        point: LatLng,
        polygon: List<LatLng>
    ): Boolean {
        if (polygon.size < 3) return false
        
        // Ray casting: each edge the eastward ray from the point crosses flips the flag, and an
        // odd count means inside. A point lying exactly on an edge may land on either side.
        var inside = false
        // j starts at the last vertex, so the first edge checked is the closing edge from last to
        // first. The polygon need not repeat its first vertex.
        var j = polygon.size - 1
        
        for (i in polygon.indices) {
            val xi = polygon[i].longitude
            val yi = polygon[i].latitude
            val xj = polygon[j].longitude
            val yj = polygon[j].latitude
            
            // The strict comparisons on both ends make yi differ from yj whenever the division
            // runs, so a horizontal edge never divides by zero. A vertex at the point's latitude
            // is counted for only one of its two edges.
            if (((yi > point.latitude) != (yj > point.latitude)) &&
                (point.longitude < (xj - xi) * (point.latitude - yi) / (yj - yi) + xi)
            ) {
                inside = !inside
            }
            j = i
        }
        
        return inside
    }
    
    /**
     * Calculate the distance from a point to the circular boundary edge
     * @param point Current position
     * @param center Center of the circular boundary
     * @param radiusMeters Radius of the circle in meters
     * @return Absolute distance to the boundary edge, whether inside or outside
     */
    fun distanceToCircularBoundaryEdge(
        point: LatLng,
        center: LatLng,
        radiusMeters: Double
    ): Double {
        val distanceToCenter = point.distanceTo(center)
        // Takes the absolute value, so inside and outside give the same number: with radius 100,
        // distances 70 and 130 both return 30. Use the containment check to tell the side.
        return kotlin.math.abs(distanceToCenter - radiusMeters)
    }
    
    /**
     * Calculate the distance from a point to the rectangular boundary edge
     * @param point Current position
     * @param northEast Northeast corner of the rectangle
     * @param southWest Southwest corner of the rectangle
     * @return Distance to the nearest boundary edge in meters
     */
    fun distanceToRectangularBoundary(
        point: LatLng,
        northEast: LatLng,
        southWest: LatLng
    ): Double {
        if (isWithinRectangularBoundary(point, northEast, southWest)) {
            // Point is inside, find distance to nearest edge
            val distanceToNorth = kotlin.math.abs(northEast.latitude - point.latitude) * 111320.0
            val distanceToSouth = kotlin.math.abs(point.latitude - southWest.latitude) * 111320.0
            val distanceToEast = kotlin.math.abs(northEast.longitude - point.longitude) * 111320.0 * 
                    kotlin.math.cos(Math.toRadians(point.latitude))
            val distanceToWest = kotlin.math.abs(point.longitude - southWest.longitude) * 111320.0 * 
                    kotlin.math.cos(Math.toRadians(point.latitude))
            
            return minOf(distanceToNorth, distanceToSouth, distanceToEast, distanceToWest)
        } else {
            // Point is outside, calculate distance to nearest corner or edge
            val closestLat = point.latitude.coerceIn(southWest.latitude, northEast.latitude)
            val closestLng = point.longitude.coerceIn(southWest.longitude, northEast.longitude)
            val closestPoint = LatLng(closestLat, closestLng)
            
            return point.distanceTo(closestPoint)
        }
    }
    
    /**
     * Calculate the distance from a point to the polygonal boundary edge
     * @param point Current position
     * @param polygon List of vertices forming the polygon in order
     * @return Distance to the nearest boundary edge in meters
     */
    fun distanceToPolygonalBoundary(
        point: LatLng,
        polygon: List<LatLng>
    ): Double {
        // Returns MAX_VALUE rather than throwing, so a degenerate polygon compares as farther away
        // than any real distance.
        if (polygon.size < 3) return Double.MAX_VALUE
        
        var minDistance = Double.MAX_VALUE
        
        for (i in polygon.indices) {
            // The modulo wraps the last vertex back to index 0, so the closing edge is measured
            // too.
            val j = (i + 1) % polygon.size
            val edgeStart = polygon[i]
            val edgeEnd = polygon[j]
            
            val distance = distanceToLineSegment(point, edgeStart, edgeEnd)
            minDistance = minOf(minDistance, distance)
        }
        
        return minDistance
    }
    
    /**
     * Calculate the distance from a point to a line segment
     * @param point The point to measure from
     * @param lineStart Start of the line segment
     * @param lineEnd End of the line segment
     * @return Distance in meters
     */
    private fun distanceToLineSegment(
        point: LatLng,
        lineStart: LatLng,
        lineEnd: LatLng
    ): Double {
        val A = point.longitude - lineStart.longitude
        val B = point.latitude - lineStart.latitude
        val C = lineEnd.longitude - lineStart.longitude
        val D = lineEnd.latitude - lineStart.latitude
        
        val dot = A * C + B * D
        val lenSq = C * C + D * D
        
        // A zero-length edge would divide by zero below, so the distance to the single point is
        // returned instead.
        if (lenSq == 0.0) {
            // Line segment is actually a point
            return point.distanceTo(lineStart)
        }
        
        // param is the projection of the point onto the edge, measured along the edge in degree
        // space. Values outside 0..1 clamp to an endpoint, and 0.5 picks the midpoint. Only the
        // final distanceTo works in meters.
        val param = dot / lenSq
        
        val closestPoint: LatLng = when {
            param < 0 -> lineStart
            param > 1 -> lineEnd
            else -> LatLng(
                lineStart.latitude + param * D,
                lineStart.longitude + param * C
            )
        }
        
        return point.distanceTo(closestPoint)
    }
    
    /**
     * Create a circular boundary from center and radius
     */
    fun createCircularBoundary(center: LatLng, radiusMeters: Double): CircularBoundary {
        return CircularBoundary(center, radiusMeters)
    }
    
    /**
     * Create a rectangular boundary from two corner points
     */
    fun createRectangularBoundary(corner1: LatLng, corner2: LatLng): RectangularBoundary {
        // Corners may come in any order. For example, (10, 5) and (8, 7) give northEast (10, 7)
        // and southWest (8, 5).
        val northEast = LatLng(
            maxOf(corner1.latitude, corner2.latitude),
            maxOf(corner1.longitude, corner2.longitude)
        )
        val southWest = LatLng(
            minOf(corner1.latitude, corner2.latitude),
            minOf(corner1.longitude, corner2.longitude)
        )
        return RectangularBoundary(northEast, southWest)
    }
    
    /**
     * Create a polygonal boundary from a list of vertices
     */
    fun createPolygonalBoundary(points: List<LatLng>): PolygonalBoundary {
        // Throws IllegalArgumentException for fewer than 3 points.
        require(points.size >= 3) { "Polygon must have at least 3 points" }
        return PolygonalBoundary(points)
    }
    
    /**
     * Get the center point of a rectangular boundary
     */
    fun getRectangularCenter(northEast: LatLng, southWest: LatLng): LatLng {
        return LatLng(
            (northEast.latitude + southWest.latitude) / 2.0,
            (northEast.longitude + southWest.longitude) / 2.0
        )
    }
    
    /**
     * Calculate the centroid of a polygon
     */
    fun getPolygonalCenter(polygon: List<LatLng>): LatLng {
        // This is the plain mean of the vertices, so a repeated vertex is weighted twice. An empty
        // list gives NaN.
        val centroidLat = polygon.map { it.latitude }.average()
        val centroidLng = polygon.map { it.longitude }.average()
        return LatLng(centroidLat, centroidLng)
    }
    
    /**
     * Calculate the area of a circular boundary in square meters
     */
    fun calculateCircularArea(radiusMeters: Double): Double {
        return kotlin.math.PI * radiusMeters * radiusMeters
    }
    
    /**
     * Calculate the perimeter of a circular boundary in meters
     */
    fun calculateCircularPerimeter(radiusMeters: Double): Double {
        return 2 * kotlin.math.PI * radiusMeters
    }
}
