package com.lanletor.tracker.domain.location

enum class BoundaryState {
    INSIDE_BOUNDARY,    // Inside boundary
    OUTSIDE_BOUNDARY,   // Outside boundary
    /**
     * A third position state, distinct from both inside and outside.
     */
    NEAR_BOUNDARY_EDGE, // Near the boundary edge
    UNKNOWN             // State not determined
}
