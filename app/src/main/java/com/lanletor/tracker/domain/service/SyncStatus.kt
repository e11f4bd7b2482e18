/*
 * Lists the states a sync can be in: idle, syncing or failed.
 */
package com.lanletor.tracker.domain.service

/**
 * Sync status
 */
enum class SyncStatus {
    IDLE,
    SYNCING,
    ERROR
}
