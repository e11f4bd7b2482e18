/*
 * Bundles a guard's boundary shape, parameters and alert settings, and validates them by casting
 * parameters to the class that matches boundaryType, so a mismatched class fails validation.
 */
package com.lanletor.tracker.domain.boundary

/**
 * Complete boundary configuration for guards
 * Includes boundary type, parameters, and alert settings
 */
data class BoundaryConfiguration(
    val guardId: String,
    val boundaryType: BoundaryType,
    val parameters: BoundaryParameters,
    val alertSettings: AlertSettings = AlertSettings(),
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * Validate that the configuration is complete and valid
     */
    fun isValid(): Boolean {
        return when (boundaryType) {
            BoundaryType.CIRCULAR -> {
                val circular = parameters as? CircularBoundaryParameters
                // Radius must be strictly positive; e.g. 0.0 fails even with a valid center.
                circular != null && circular.radius > 0.0 && circular.center.isValid()
            }
            BoundaryType.RECTANGULAR -> {
                val rectangular = parameters as? RectangularBoundaryParameters
                // Each corner is checked alone; their relative order is not compared.
                rectangular != null &&
                rectangular.northEast.isValid() &&
                rectangular.southWest.isValid()
            }
            BoundaryType.POLYGONAL -> {
                val polygonal = parameters as? PolygonalBoundaryParameters
                // At least three points, each valid, are needed; two valid points still fail.
                polygonal != null &&
                polygonal.points.size >= 3 &&
                polygonal.points.all { it.isValid() }
            }
        }
    }
}
