package com.lanletor.tracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One pending upload of a location record or absence event; timestamp orders the queue.
 */
@Entity(tableName = "sync_queue")
data class SyncQueueEntity(
    @PrimaryKey val id: String,
    val dataType: String,
    val dataId: String,
    val operation: String,
    val createdAt: Long = System.currentTimeMillis(),
    val timestamp: Long = createdAt,
    val retryCount: Int = 0,
    val lastRetryTime: Long? = null,
    val errorMessage: String? = null
)
