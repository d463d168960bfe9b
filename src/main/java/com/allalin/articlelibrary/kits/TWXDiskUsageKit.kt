/*
 * Measures the app's font, content, cache and app cache directories by summing file lengths
 * recursively, then formats each total as a readable size. logDiskUsage writes the non-empty
 * results to the logger. diskUsageInfo builds a multi-line text and hands it to a completion
 * callback. Directories that don't exist yield null and are skipped by both. All work runs
 * synchronously on the caller's thread, so large folders block it.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

object TWXDiskUsageKit {

    @JvmStatic
    fun logDiskUsage(context: Context) {
        // A null size means the directory is missing; a "0" size is still logged here, unlike in
        // diskUsageInfo.
        val fonts = getFontSize(context)
        val local = getLocalSize(context)
        val cache = getCacheSize(context)
        val picasso = getPicassoSize(context)

        if (!TextUtils.isEmpty(fonts)) {
            TWXLogger.info("AllalinCustomFonts: $fonts")
        }
        if (!TextUtils.isEmpty(local)) {
            TWXLogger.info("TwixlContentRepository: $local")
        }
        if (!TextUtils.isEmpty(cache)) {
            TWXLogger.info("AllalinCache: $cache")
        }
        if (!TextUtils.isEmpty(picasso)) {
            TWXLogger.info("Image Cache: $picasso")
        }
    }

    @JvmStatic
    fun diskUsageInfo(context: Context, completionCallback: TWXCallbackCompletion) {
        val fonts = getFontSize(context)
        val local = getLocalSize(context)
        val cache = getCacheSize(context)
        val picasso = getPicassoSize(context)
        var info = ""

        // Skips missing directories and zero totals. Each kept entry ends with a newline, which
        // the final trim removes from the last one, so with nothing kept the callback gets an
        // empty string.
        if (!TextUtils.isEmpty(fonts) && !fonts.equals("0", ignoreCase = true)) {
            info += "AllalinCustomFonts: $fonts\n"
        }
        if (!TextUtils.isEmpty(local) && !local.equals("0", ignoreCase = true)) {
            info += "TwixlContentRepository: $local\n"
        }
        if (!TextUtils.isEmpty(cache) && !cache.equals("0", ignoreCase = true)) {
            info += "AllalinCache: $cache\n"
        }
        if (!TextUtils.isEmpty(picasso) && !picasso.equals("0", ignoreCase = true)) {
            info += "Image Cache: $picasso\n"
        }

        completionCallback.complete(info.trim { it <= ' ' })
    }

    private fun getFontSize(context: Context): String? {
        val path = TWXFileKit.fontsPath(context)
        val dir = File(path)
        return if (dir.exists()) {
            readableFileSize(getFolderSize(dir))
        } else {
            null
        }
    }

    private fun getLocalSize(context: Context): String? {
        val path = TWXFileKit.localPath(context)
        val dir = File(path)
        return if (dir.exists()) {
            readableFileSize(getFolderSize(dir))
        } else {
            null
        }
    }

    private fun getCacheSize(context: Context): String? {
        val path = TWXFileKit.cachePath(context)
        val dir = File(path)
        return if (dir.exists()) {
            readableFileSize(getFolderSize(dir))
        } else {
            null
        }
    }

    private fun getPicassoSize(context: Context): String? {
        val packageName = context.applicationContext.packageName
        // Measures the fixed /data/data path of the app's own cache directory rather than a path
        // from TWXFileKit.
        val dir = File("/data/data/$packageName/cache")
        return if (dir.exists()) {
            readableFileSize(getFolderSize(dir))
        } else {
            null
        }
    }

    @JvmStatic
    fun readableFileSize(size: Long): String {
        return try {
            if (size <= 0) return "0"

            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            val format = NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
            format.applyPattern("#,##0.0")
            format.format(size / 1024.0.pow(digitGroups.toDouble()))
                .toString() + " " + units[digitGroups]
        } catch (e: Exception) {
            TWXLogger.error(e)
            "Failed"
        }
    }

    /**
     * Directories add up their children recursively. An unreadable directory, where listFiles
     * returns null, counts as 0, and a missing path also gives 0 through length().
     */
    private fun getFolderSize(f: File): Long {
        var size: Long = 0

        if (f.isDirectory) {
            f.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.forEach { file ->
                        size += getFolderSize(file)
                    }
                }
            }
        } else {
            size = f.length()
        }
        return size
    }
}
