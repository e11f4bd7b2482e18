/*
 * Holds the pass and fail counts and log lines of one run.
 */
package com.lanletor.tracker.util

data class IntegrationTestResult(
    val passed: Int,
    val failed: Int,
    val details: List<String>,
    val success: Boolean
)
