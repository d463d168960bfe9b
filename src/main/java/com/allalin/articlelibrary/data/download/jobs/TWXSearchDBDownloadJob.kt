/*
 * Downloads a project's search database and reports the outcome to an
 * IProjectResourcesDownloadListener. run flags the job as running around download and turns any
 * exception into onError. download checks connectivity and fetches the file through SearchCalls. A
 * 304 network answer ends with onNothingChanged; otherwise the body is streamed into a .tmp file
 * beside the database path, renamed over it and finished with progress 100.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File

import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

import retrofit2.Response

class TWXSearchDBDownloadJob(private val context: Context, private val listener: IProjectResourcesDownloadListener) {
    /**
     * True only while run executes download; finally resets it even when download throws.
     */
    var isRunning = false
        private set

    /**
     * Every exception from download is reported as code 404 with the exception itself.
     */
    fun run(projectId: String) {
        try {
            isRunning = true
            download(projectId)
        } catch (e: Exception) {
            listener.onError(404, e)
        } finally {
            isRunning = false
        }
    }

    private fun download(projectId: String) {
        if (!TWXHttpKit.isReachable(context)) {
            throw RuntimeException(context.resources.getString(R.string.error_no_network_connection))
        }
        val response: Response<ResponseBody> = SearchCalls.downloadSearchDb(context, projectId, TWXRetrofitBase.getBaseValues(context))
        if (!response.isSuccessful) {
            TWXLogger.error(response.message() + " " + response.body())
            throw Exception(response.message())
        }
        if(response.isSuccessful) {
            // On 304 the local database is left untouched, and neither progress nor 100 is
            // reported.
            if (response.raw().networkResponse() != null) {
                val networkResponse = response.raw().networkResponse()
                networkResponse?.let {
                    //if response code 304 the db has not been updated
                    if (it.code() == 304) {
                        listener.onNothingChanged()
                        return
                    }
                }
            }
            // Other successful codes, such as 204, reach onError with their own code instead of
            // 404.
            if (response.code() == 200) {
                val outputFile: File = TWXDatabaseHelper.getSearchDBPath(context, projectId)
                val parentFile = outputFile.parentFile
                if (!parentFile!!.exists()) {
                    TWXFileKit.createDirectory(parentFile.absolutePath)
                }
                // The sink writes to a temporary file that replaces the existing database only once
                // the download is complete.
                if (!outputFile.exists()) {
                    outputFile.createNewFile()
                }
                val source: BufferedSource = response.body()!!.source()
                val tempFile = File(outputFile.path + ".tmp")
                val sink: BufferedSink = Okio.buffer(Okio.sink(tempFile))
                val buffer: Buffer = sink.buffer()
                val total: Long = response.body()!!.contentLength()
                var downloaded: Long = 0
                var current: Long
                var old = -10
                // Each pass reads up to 8192 bytes into the sink's own buffer, and emit writes
                // them to the temp file; read returns -1 at the end of the body.
                while (source.read(buffer, 8192).also { current = it } != -1L) {
                    downloaded += current
                    // Integer division maps bytes to 0..50, and only new multiples of 20 are sent.
                    // For a total of 1000, 400 bytes give 20 and 500 give 25, which is skipped.
                    // With old starting at -10, at most 0, 20 and 40 are reported, then 100.
                    val p: Double = (50 * downloaded / total).toDouble()
                    if (p % 20 == 0.0) {
                        if (old.toDouble() != p) {
                            old = p.toInt()
                            listener.onProgress(old)
                        }
                    }
                    sink.emit()
                }
                // Flushing and closing before the rename puts every byte in the temp file; a
                // failed rename throws and reaches onError as 404.
                sink.flush()
                sink.close()
                source.close()
                response.body()!!.close()
                if (!tempFile.renameTo(outputFile)) {
                    throw Exception("Could not replace " + outputFile.path)
                }
                listener.onProgress(100)
            } else {
                listener.onError(response.code(), RuntimeException("ERROR:(" + response.code() + ")"))
            }
        }
    }
}
