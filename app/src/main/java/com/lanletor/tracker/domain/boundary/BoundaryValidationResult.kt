/*
 * Carries the outcome of a boundary check with its error and warning messages; the companion
 * factories set isValid, and valid() leaves both lists empty.
 */
package com.lanletor.tracker.domain.boundary

/**
 * Boundary validation results
 */
data class BoundaryValidationResult(
    val isValid: Boolean,
    val errors: List<String> = emptyList(),
    val warnings: List<String> = emptyList()
) {
    companion object {
        fun valid(): BoundaryValidationResult {
            return BoundaryValidationResult(isValid = true)
        }

        fun invalid(errors: List<String>, warnings: List<String> = emptyList()): BoundaryValidationResult {
            return BoundaryValidationResult(isValid = false, errors = errors, warnings = warnings)
        }
    }
}
