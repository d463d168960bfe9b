/*
 * Sends app log messages to logcat and also appends the info, warn and error messages as
 * timestamped lines to one log file in the app's private files directory. performStartupTasks must
 * run first, because it sets the file path and the identifier that is removed from logcat tags.
 * Before that, messages still reach logcat but logToFile writes nothing. The file and its
 * BufferedWriter are opened lazily on the first write and kept open across calls. They are
 * replaced when the file grows past about 1 MB or a write fails, and logText flushes the writer
 * and reads the whole file back.
 */
package com.allalin.articlelibrary.kits.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TWXLogger {
    private var logPath: String? = null
    private var logFile: File? = null
    /**
     * Append-mode writer shared by every logging call. It is set back to null whenever the file is
     * replaced or an I/O step fails, so the next write opens a new one.
     */
    private var writer: BufferedWriter? = null
    private var appIdentifier: String? = null

    @JvmStatic
    fun performStartupTasks(context: Context) {
        logPath = context.filesDir.toString() + "/twixl-reader.log"
        appIdentifier = TWXReaderSettings.appIdentifier(context)
    }

    // Class name of the caller, without the app identifier prefix
    private val tag: String
        get() {
            val stackTraceElements = Throwable().stackTrace
            // Frame 0 is this getter and frame 1 is the logging method that read it, so frame 2
            // names the class that called that method.
            val fullTag = stackTraceElements[2].className
            return fullTag.replace(appIdentifier + ".", "")
        }

    @JvmStatic
    fun debug(message: String?) {
        // Debug messages go to logcat only, never to the file, and are dropped outside debug mode;
        // a null message throws at the !!.
        if (TWXDebugKit.isDebugMode()) {
            Log.d(tag, message!!)
        }
    }

    @JvmStatic
    fun debug(message: String?, vararg params: Any?) {
        debug(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(tag, message)
        // Level labels are padded to five characters so the INFO, WARN and ERROR columns line up
        // in the file.
        logToFile("INFO ", message)
    }

    @JvmStatic
    fun info(message: String?, vararg params: Any?) {
        info(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(tag, message)
        logToFile("WARN ", message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(tag, message)
        // The report ID is added only to the file entry; logcat receives the bare message.
        val errorId = TWXCrashKit.msAppCenterErrorReportId
        if (errorId != null) {
            logToFile("ERROR", "MS App Center Report ID: $errorId\n$message")
        } else {
            logToFile("ERROR", message)
        }
    }

    @JvmStatic
    fun error(message: String?, vararg params: Any?) {
        error(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun error(message: String, e: Throwable?) {
        // The message and the stack trace become two separate entries. A null throwable formats to
        // an empty string, which logToFile skips.
        error(message)
        error(formatThrowable(e))
    }

    @JvmStatic
    fun error(e: Exception?) {
        error(formatException(e))
    }

    @JvmStatic
    fun error(message: String, e: Exception?) {
        error(message)
        error(formatException(e))
    }

    private fun getDateTimeStamp(): String {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return sdf.format(cal.time)
    }

    private fun logToFile(logLevel: String, logMessage: String) {
        try {
            // Empty messages, including the empty trace from a null exception, are never written
            // to the file.
            if (TextUtils.isEmpty(logMessage)) return
            if (logFile == null && logPath != null) {
                logFile = File(logPath!!)
            }
            if (logFile != null) {
                // Start a new log file once it grows beyond about 1 MB
                if (logFile!!.exists()) {
                    val sizeInBytes = logFile!!.length()
                    // Example: a file at 1,000,001 bytes is deleted here and recreated below, so
                    // the log starts over and keeps no backup.
                    if (sizeInBytes > 1000000L) {
                        logFile!!.delete()
                        // Dropping the writer makes the code below open a new one on the recreated
                        // file instead of reusing the stream of the removed one.
                        writer = null
                    }
                }
                if (!logFile!!.exists()) {
                    logFile!!.createNewFile()
                    writer = null
                }
                if (writer == null) {
                    writer = BufferedWriter(FileWriter(logFile, true))
                }
                // Each entry is one CRLF-terminated line of timestamp, level and message separated
                // by pipes. A multi-line message such as a stack trace continues on the lines that
                // follow.
                writer!!.write(String.format(Locale.ENGLISH, "%1s | %2s | %3s\r\n", getDateTimeStamp(), logLevel, logMessage))
                flush()
            }
        } catch (e: IOException) {
            // Clearing the writer on any failure makes the next call reopen the file instead of
            // reusing a broken stream.
            writer = null
            Log.e("TWXLogger", "Unable to flush the logfile.", e)
        } catch (e: Exception) {
            writer = null
            Log.e("TWXLogger", Log.getStackTraceString(e))
        }
    }

    @JvmStatic
    fun flush() {
        // In debug mode a flush failure is rethrown. When flush runs from logToFile, that
        // exception is caught there, so only direct callers see it.
        if (writer != null) {
            try {
                writer!!.flush()
            } catch (e: IOException) {
                writer = null
                if (TWXDebugKit.isDebugMode()) {
                    throw RuntimeException(e)
                } else {
                    Log.e("TWXLogger", "Unable to flush the logfile.", e)
                }
            }
        }
    }

    @JvmStatic
    val logText: String
        get() {
            return try {
                flush()
                // Flushing first puts buffered entries on disk before reading. If nothing was ever
                // written, logFile is still null, the !! throws, and an empty string is returned.
                TWXFileKit.readTextFile(logFile!!.absolutePath)
            } catch (e: Exception) {
                Log.e("TWXLogger", "Failed to get log text.", e)
                ""
            }
        }

    private fun formatThrowable(e: Throwable?): String {
        if (e != null) {
            try {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                return sw.toString()
            } catch (ignored: Exception) {
            }
        }
        return ""
    }

    private fun formatException(e: Exception?): String {
        if (e != null) {
            try {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                return sw.toString()
            } catch (ignored: Exception) {
            }
        }
        return ""
    }

    // Logs a billing response code together with its meaning
    @JvmStatic
    fun paywallLog(message: String, code: Int) {
        // Codes 0 and 7 are logged as info and every other code as error. Example:
        // paywallLog("Restore", 1) logs the error "Restore (code: 1) USER CANCELED", while an
        // unlisted code such as 12 logs only the message and the code.
        when (code) {
            0 -> info("$message (code: $code) SUCCESS")
            1 ->
                error("$message (code: $code) USER CANCELED")
            2 ->
                error("$message (code: $code) SERVICE UNAVAILABLE")
            3 ->
                error("$message (code: $code) BILLING UNAVAILABLE")
            5 ->
                error("$message (code: $code) DEVELOPER ERROR")
            6 -> error("$message (code: $code) ERROR")
            7 ->
                info("$message (code: $code) ITEM ALREADY OWNED")
            8 ->
                error("$message (code: $code) ITEM NOT OWNED")
            4 ->
                error("$message (code: $code) ITEM UNAVAILABLE")
            -1 ->
                error("$message (code: $code) SERVICE DISCONNECTED")
            -2 -> {
                error("$message (code: $code) FEATURE NOT SUPPORTED")
                error("$message (code: $code)")
            }
            else -> error("$message (code: $code)")
        }
    }
}
