/*
 * Measures the storage volume that holds the app's internal files and deletes aged data.
 * checkStorageStatus combines StatFs figures, the database file size and unsynced counts from both
 * DAOs into a StorageStatus. It publishes that snapshot through a state flow, and each call
 * replaces the value, including the two calls inside performCleanup. performCleanup removes old
 * location records and report files, then works out freed space from the used bytes before and
 * after. formatBytes stands apart from the rest and only builds display text.
 */
package com.lanletor.tracker.util

import android.content.Context
import android.os.StatFs
import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 存储管理器，监控本地存储空间并处理清理策略
 */
@Singleton
class StorageManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val locationRecordDao: LocationRecordDao,
    private val absenceEventDao: AbsenceEventDao
) {
    
    /**
     * Starts as an all-zero StorageStatus, so collectors see zeros until the first
     * checkStorageStatus call finishes.
     */
    private val _storageStatus = MutableStateFlow(StorageStatus())
    val storageStatus: Flow<StorageStatus> = _storageStatus.asStateFlow()
    
    companion object {
        private const val WARNING_THRESHOLD = 0.90f // 90%存储使用率警告
        private const val CRITICAL_THRESHOLD = 0.95f // 95%存储使用率危险
        private const val CLEANUP_DAYS = 30 // 自动清理30天前的数据
    }
    
    /**
     * 检查存储状态
     */
    suspend fun checkStorageStatus(): StorageStatus {
        val internalDir = context.filesDir
        val stat = StatFs(internalDir.path)
        
        // These figures cover the whole volume that holds filesDir, so other apps' data counts as
        // used.
        val totalBytes = stat.blockSizeLong * stat.blockCountLong
        val availableBytes = stat.blockSizeLong * stat.availableBlocksLong
        val usedBytes = totalBytes - availableBytes
        // For example, 64 GB total with 8 GB free gives 0.875, which is below both thresholds; a
        // zero total yields NaN, which makes both level flags false.
        val usagePercentage = usedBytes.toFloat() / totalBytes.toFloat()
        
        // 检查数据库大小
        val databaseSize = getDatabaseSize()
        
        // 检查未同步记录数量
        val unsyncedRecords = locationRecordDao.getUnsyncedRecordCount()
        val unsyncedAbsences = absenceEventDao.getUnsyncedEventCount()
        
        // locationRecordCount and absenceEventCount receive the unsynced counts just queried, not
        // total row counts.
        val status = StorageStatus(
            totalBytes = totalBytes,
            usedBytes = usedBytes,
            availableBytes = availableBytes,
            usagePercentage = usagePercentage,
            databaseSize = databaseSize,
            locationRecordCount = unsyncedRecords,
            absenceEventCount = unsyncedAbsences,
            isWarningLevel = usagePercentage >= WARNING_THRESHOLD,
            isCriticalLevel = usagePercentage >= CRITICAL_THRESHOLD
        )
        
        _storageStatus.value = status
        return status
    }
    
    /**
     * 执行存储清理
     */
    suspend fun performCleanup(): CleanupResult {
        return try {
            // 30 * 24 * 60 * 60 is 2,592,000 as an Int; multiplying by 1000L gives 2,592,000,000
            // ms as a Long.
            val cutoffDate = System.currentTimeMillis() - (CLEANUP_DAYS * 24 * 60 * 60 * 1000L)
            // Measured before anything is deleted, so freedBytes compares this volume before and
            // after the cleanup. Volume-wide figures also shift with other writers.
            val previousUsedBytes = checkStorageStatus().usedBytes
            
            // 清理旧的位置记录
            val deletedLocationRecords = locationRecordDao.deleteOldRecords(cutoffDate)
            
            // 清理过期的报告文件
            val deletedFiles = cleanupReportFiles(cutoffDate)
            
            // 更新状态
            val newStatus = checkStorageStatus()
            
            CleanupResult(
                success = true,
                deletedLocationRecords = deletedLocationRecords,
                deletedFiles = deletedFiles,
                freedBytes = previousUsedBytes - newStatus.usedBytes
            )
        } catch (e: Exception) {
            // Any exception from the status checks, the DAO or the file handling ends up here;
            // deletions already made are not undone.
            CleanupResult(
                success = false,
                error = e.message
            )
        }
    }
    
    /**
     * 清理报告文件
     */
    private suspend fun cleanupReportFiles(cutoffDate: Long): Int {
        var deletedCount = 0
        
        // 清理应用外部存储中的报告文件
        val reportDir = File(context.getExternalFilesDir(null), "reports")
        if (reportDir.exists()) {
            // listFiles gives null if the directory can't be read, so nothing is deleted; only
            // direct entries are checked, and a non-empty subdirectory fails delete and isn't
            // counted.
            reportDir.listFiles()?.forEach { file ->
                if (file.lastModified() < cutoffDate) {
                    if (file.delete()) {
                        deletedCount++
                    }
                }
            }
        }
        
        return deletedCount
    }
    
    /**
     * 获取数据库文件大小
     */
    private fun getDatabaseSize(): Long {
        return try {
            val dbFile = context.getDatabasePath("security_guard_database")
            // Only this one file is measured; a missing file or any exception gives 0.
            if (dbFile.exists()) dbFile.length() else 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    /**
     * 格式化字节数为可读字符串
     */
    fun formatBytes(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = bytes.toDouble()
        var unitIndex = 0
        
        // At most three divisions by 1024: 1536 gives 1.5 KB, 5 TB stays as 5120.0 GB, and
        // negative input stays in B.
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        
        return "%.1f %s".format(size, units[unitIndex])
    }
}
