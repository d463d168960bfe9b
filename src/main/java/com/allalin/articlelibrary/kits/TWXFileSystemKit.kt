/*
 * Reports the size of the volume that holds the app's external files directory, read through
 * StatFs. Free space is private and only feeds the used figure. Any failure, including a null
 * external directory, becomes 0.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.os.StatFs

object TWXFileSystemKit {

    @JvmStatic
    fun totalDiskSpace(context: Context): Long {
        try {
            val path = context.getExternalFilesDir(null)!!.path
            val stat = StatFs(path)
            return stat.totalBytes
        } catch (e: Exception) {
            return 0
        }

    }

    private fun freeDiskSpace(context: Context): Long {
        try {
            val path = context.getExternalFilesDir(null)!!.path
            val stat = StatFs(path)
            return stat.availableBytes
        } catch (e: Exception) {
            return 0
        }

    }

    @JvmStatic
    fun usedDiskSpace(context: Context): Long {
        // 64 GB total and 20 GB available give 44 GB used; each call queries StatFs again.
        return totalDiskSpace(context) - freeDiskSpace(context)
    }
}
