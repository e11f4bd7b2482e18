package com.lanletor.tracker.data.local

/**
 * Database constants and configuration.
 */
object DatabaseConstants {
    
    // Sync data types
    const val SYNC_TYPE_GUARD_UPDATE = "guard_update"
    /**
     * These strings are stored in sync_queue.dataType and matched exactly, so changing one leaves
     * queued rows under the old value.
     */
    const val SYNC_TYPE_LOCATION_RECORD = "location_record"
    const val SYNC_TYPE_ABSENCE_EVENT = "absence_event"
    
    // Operations
    const val SYNC_OPERATION_CREATE = "CREATE"
    const val SYNC_OPERATION_UPDATE = "UPDATE"
    const val SYNC_OPERATION_DELETE = "DELETE"
    
    // Cleanup constants
    const val LOCATION_RECORD_RETENTION_DAYS = 30L
    const val SYNC_QUEUE_RETENTION_DAYS = 7L
    const val ABSENCE_EVENT_RETENTION_DAYS = 365L // Keep absence events for a full year
    const val MAX_SYNC_RETRIES = 5
    
    // Batch sizes for performance
    const val SYNC_BATCH_SIZE = 50
    /**
     * Same value as the insertAndCleanup default.
     */
    const val MAX_LOCATION_RECORDS_PER_GUARD = 1000 // Max records to keep per guard
}
