/*
 * Saves CSV text to a timestamped file on the IO dispatcher and builds a send intent for a file.
 * The export returns a Result, so a folder that cannot be created or a failed write comes back as
 * a failure instead of being thrown.
 */
package com.lanletor.tracker.domain.service

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes CSV exports into the app's external "reports" folder (cleaned by StorageManager) and
 * shares them through the app's FileProvider.
 */
class FileExportService @Inject constructor(
    @ApplicationContext private val context: Context
) {

    suspend fun exportCSVToFile(csvContent: String, guardId: String, periodName: String): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val dir = File(context.getExternalFilesDir(null), "reports")
                // If the folder is missing and mkdirs fails, error throws an
                // IllegalStateException, which runCatching turns into a failed Result.
                if (!dir.exists() && !dir.mkdirs()) error("Cannot create $dir")
                // The stamp has one-second resolution, so two exports for the same guard and
                // period within one second share a name, and the later one overwrites the earlier.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                File(dir, "absence_report_${guardId}_${periodName}_$timestamp.csv").apply {
                    writeText(csvContent)
                }
            }
        }

    fun shareCSVFile(file: File): Intent {
        // The authority is the package name plus ".fileprovider" and must match the provider the
        // app declares, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag, the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
