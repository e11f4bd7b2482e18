package com.lanletor.tracker.domain.boundary

/**
 * Boundary types supported by the system
 */
enum class BoundaryType {
    /**
     * isValid matches every value exhaustively, so a new type needs a branch there.
     */
    CIRCULAR,
    RECTANGULAR,
    POLYGONAL
}
