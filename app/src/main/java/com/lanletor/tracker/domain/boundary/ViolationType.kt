/*
 * Names the four results of checking a position against a boundary.
 */
package com.lanletor.tracker.domain.boundary

enum class ViolationType {
    ENTERED_BOUNDARY,
    EXITED_BOUNDARY,
    STILL_OUTSIDE,
    STILL_INSIDE
}
