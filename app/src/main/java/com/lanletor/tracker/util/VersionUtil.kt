/*
 * Reads the installed app's own version name and code from PackageManager and joins them into a
 * display string, using fixed fallbacks when the package lookup throws NameNotFoundException.
 */
package com.lanletor.tracker.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

object VersionUtil {
    /**
     * Get the version name from package info
     */
    fun getVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName yields the same "Unknown" as a failed lookup.
            packageInfo.versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }
    }

    /**
     * Get the version code from package info
     */
    fun getVersionCode(context: Context): Long {
        return try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // On API 28 and later the full Long version code is read; older releases only expose
            // the deprecated Int field, which is widened to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    /**
     * Get formatted version string (e.g., "v1.0.0 (1)")
     */
    fun getFullVersionString(context: Context): String {
        val versionName = getVersionName(context)
        val versionCode = getVersionCode(context)
        // When both lookups fail, the result is "vUnknown (0)".
        return "v$versionName ($versionCode)"
    }
}
