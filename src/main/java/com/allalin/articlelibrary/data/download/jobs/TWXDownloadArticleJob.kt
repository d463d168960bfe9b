/*
 * Downloads one project content item and reports progress through a shared TWXArticleUpdate that
 * is pushed to TWXDownloadSubscribe. run() first checks the network and asks the server for a
 * download URI. Depending on the item, the job then either records the remote URL directly or
 * streams the file into a temp path, resuming with a Range header. The file is then moved into
 * place, or unzipped for the article types, and the item is saved to the database. Error stages
 * passed to update() trigger synchronous retries, counted per tag in a companion map that every
 * job instance shares. pause() and close() cancel the in-flight call, and a later run() resumes
 * from the cached URI.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context

import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.SocketException
import java.util.Date

import okhttp3.Call

import org.json.JSONObject

class TWXDownloadArticleJob(private val context: Context, tag: String?, val project: TWXProject, val collection: TWXCollection, val item: TWXContentItem?, private val isDownloadOffline: Boolean) {

    companion object {
        const val ERROR_NO_CONNECTION = "ERROR_NO_CONNECTION"
        const val ERROR_FAILED_NO_DOWNLOAD_URI = "FAILED_NO_DOWNLOAD_URI"
        const val ERROR_FAILED_TO_CREATE_FILE = "FAILED_TO_CREATE_FILE"
        const val ERROR_CONTENT_ITEM_FAILED = "CONTENT_ITEM_FAILED"
        /**
         * Lives in the companion, so one map serves every job in the process; it counts retries
         * per update tag, and close() on any job replaces it, resetting the counts of all jobs.
         */
        private var retryArticles: MutableMap<String, Int> = HashMap()
    }

    var isFinished: Boolean = false
        private set

    private var downloadCall: Call? = null
    var isPaused: Boolean = false
        private set
    var lastPauseTime: Date? = null
        private set

    /**
     * Progress budget in percent: 5 for the URI request, 50 for unzipping, and what remains for
     * the byte download.
     */
    private val progressDownloadChunk = 5
    private val progressProcessChunk = 50
    private var progressDownloadContentItemChunk = 0
    private val maxDownloadRetries = 5
    private val update: TWXArticleUpdate
    /**
     * Taken from the first response this job gets and never replaced, so later Range responses,
     * which report only the remaining bytes, do not shrink the denominator.
     */
    private var initialContentLengthDownload = -1L
    /**
     * Cached once the server returns a URL, so run() after a pause goes straight to download()
     * instead of asking again.
     */
    private var contentUri: String? = null

    init {
        // For example, an "article" gets 100 - 5 - 50 = 45 for downloading, while a "pdf" gets 100
        // - 5 = 95.
        progressDownloadContentItemChunk = if (needsProcessing())
            100 - progressDownloadChunk - progressProcessChunk
        else 100 - progressDownloadChunk
        // tag and item must be non-null; the !! throws NullPointerException otherwise. The first
        // push reports STAGE_ARTICLE_CREATED at 0.
        update = TWXArticleUpdate(tag!!, item!!, isDownloadOffline, TWXArticleUpdate.STAGE_ARTICLE_CREATED)
        update(0)
    }

    @Throws(Exception::class)
    fun run() {
        try {
            val context = this.context
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_PROGRESS
            isPaused = false
            // With no cached URI the whole sequence starts over; otherwise the partial temp file
            // is resumed, with a single retry allowed.
            if (contentUri == null) getUriForDownload(context)
            else download(context, contentUri, false, true)
        } catch (_: SocketException) {
            // ignore
        } catch (error: Exception) {
            // onError pushes the error through update(0), which runs the retries before the
            // exception is rethrown to the caller.
            onError(error)
        }
    }

    fun pause() {
        if (downloadCall != null) {
            // Cancelling makes the blocked read in download() fail; the loop also stops on
            // isPaused.
            downloadCall?.cancel()
            downloadCall = null
        }
        lastPauseTime = Date()
        isPaused = true
    }

    fun close() {
        if (downloadCall != null) {
            downloadCall?.cancel()
            downloadCall = null
        }
        isPaused = true
        // Clears the retry counters of every job, not just this one.
        retryArticles = HashMap()
    }

    @Throws(Exception::class)
    private fun onError(_exception: Exception?) {
        update.throwable = _exception
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
        update(0)
        isFinished = true
        if (_exception != null) {
            throw _exception
        }
    }

    @Throws(Exception::class)
    private fun getUriForDownload(_context: Context) {
        // While the network stays unreachable, each error update calls retryDownloadArticle, which
        // calls this method again. The counter then goes 1 through 5, and on the sixth failure it
        // reaches 6 > 5, so the error update is pushed instead.
        if (!TWXHttpKit.isReachable(_context)) {
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
            update(0)

            return
        }

        val alreadyDownloaded = item!!.isDownloaded(_context)

        // An item already on disk is marked complete at once, and the URI request below is
        // skipped.
        if (alreadyDownloaded) {
            // Packaged items record their local file URL; others keep their current remote URL.
            if (item.isPackaged()) {
                processDownloadComplete(_context, item.localURL(_context))
            } else {
                processDownloadComplete(_context, item.contentUrlString)
            }
            return
        } else if (!item.hasContent) {
            throw RuntimeException("CONTENT_ITEM_FAILED")
        }

        val values = TWXRetrofitBase.getBaseValues(_context)
        try {
            val response = ApplicationCalls.uriForDownload(_context, item.projectId, item.id, values)
            // pushDownloadArticleFailed throws, so this lands in the catch below, which pushes the
            // error directly without going through the retry counter.
            if (response.code() == 404 || response.code() == 500) {
                pushDownloadArticleFailed(update)
                TWXLogger.error("${item.id} FAILED TO DOWNLOAD WITH CODE: ${response.code()} - ${response.message()}")
                return
            }
            val _body = response.body()!!.string()
            // The body is parsed before the success check, so an error body that is not JSON fails
            // here and also lands in the catch below.
            val j = JSONObject(_body)

            update(progressDownloadChunk)

            if (!response.isSuccessful) {
                if (j.has("error")) {
                    throw RuntimeException(j.getString("error"))
                } else {
                    throw RuntimeException("${response.body()}")
                }
            }

            val _url = j.getString("url")
            contentUri = _url
            // Unpackaged items are finished with the remote URL and nothing is stored. The
            // exception is a "movie" requested for offline use, which is downloaded like packaged
            // items.
            if (!item.isPackaged() && !(isDownloadOffline && item.contentType == "movie")) {
                processDownloadComplete(_context, _url)
            } else {
                download(_context, _url, false, true)
            }

            response.body()!!.close()
        } catch (_: InterruptedIOException) {
            // ignore
        } catch (error: Exception) {
            // Errors here are pushed directly, bypassing update() and the retry counter.
            update.throwable = error
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
            isFinished = true
            pushDownloadArticleUpdate(update)
        }
    }

    @Throws(Exception::class)
    private fun download(_context: Context, _urlString: String?, _startFromScratch: Boolean, _retry: Boolean) {
        if (isPaused) return
        if (_urlString == null) {
            throw RuntimeException("FAILED_NO_DOWNLOAD_URI")
        }

        // Make sure the folder is there:
        TWXFileKit.createDirectory(item!!.localFolder(_context))

        // Then, prepare an OutputStream on destinationPath to write to
        val outputFile = File(item.localTempPath(_context))
        // Retries after failed processing, and those from retryDownloadArticle, pass true so that
        // a corrupt partial file is discarded.
        if (_startFromScratch && outputFile.exists()) {
            outputFile.delete()
        }

        val downloadBuilder = TWXHttpKit.getOkHttpClient(_context, true, true)
        val client = downloadBuilder.build()

        val request = TWXRetrofitBase.getRequest(_urlString, null)

        // Resume a partial download
        if (outputFile.exists()) {
            // For example, 300000 bytes on disk gives "bytes=300000-", so only the rest is
            // requested.
            request.header("Range", "bytes=" + outputFile.length() + "-")
        }

        val getRequest = request.build()

        val call = client.newCall(getRequest)
        downloadCall = call

        var read: Int

        try {
            val response = call.execute()
            if (!response.isSuccessful) {
                // pushDownloadArticleFailed throws, and the exception leaves this method because
                // only InterruptedIOException is caught here.
                if (response.code() == 404 || response.code() == 500) {
                    pushDownloadArticleFailed(update)
                    TWXLogger.error("${item.id} FAILED TO DOWNLOAD WITH CODE: ${response.code()} - ${response.message()}")
                    return
                }
                if (getRequest.body() != null) {
                    throw RuntimeException("${getRequest.body()}")
                } else {
                    TWXLogger.error("${item.id} FAILED TO DOWNLOAD WITH CODE: ${response.code()} - ${response.message()}")
                    throw RuntimeException("CONTENT_ITEM_FAILED")
                }
            }

            val body = response.body()!!

            if (initialContentLengthDownload < 0) {
                initialContentLengthDownload = body.contentLength()
            }

            var totalRead: Long = 0
            val source = body.source()
            // This is the size of the partial file on disk before this request, not the HTTP
            // length; it is added to totalRead so progress covers the whole file.
            val contentLength = outputFile.length()
            var totalPercentage = 0.0

            val inStream = BufferedInputStream(body.byteStream())
            // Appends when resuming so the earlier bytes are kept.
            val outStream: OutputStream = if (outputFile.exists()) {
                FileOutputStream(outputFile, true)
            } else {
                FileOutputStream(outputFile, false)
            }
            val dataBuffer = ByteArray(1024)

            read = 0

            while (!isPaused) {
                read = inStream.read(dataBuffer)
                if (read == -1) break
                outStream.write(dataBuffer, 0, read)
                totalRead += read
                // With a 1000000-byte first length, 200000 bytes on disk and 100000 read, the
                // result is 30%. rem(100) wraps an exact 100 to 0.
                val percentage = ((totalRead + contentLength).toDouble() / initialContentLengthDownload.toDouble() * 100.0).rem(100.0)
                // totalPercentage grows by 5 on each push, which throttles updates; 30% of an
                // article's 45 share gives 13, so progress is 18.
                if (totalPercentage == 0.0 || percentage > totalPercentage) {
                    val chunk = (percentage.toDouble() / 100.0 * progressDownloadContentItemChunk).toInt()
                    val _progress = progressDownloadChunk + chunk
                    update(_progress)
                    totalPercentage += 5
                }
            }

            // Close the stream:
            outStream.close()
            source.close()
            response.body()!!.close()

            // read stays non-negative when the loop ends by pausing, so a paused download skips
            // processing.
            if (read == -1) {
                update(progressDownloadContentItemChunk)

                try {
                    process(_context, _urlString)
                } catch (ex: Exception) {
                    // A full disk ends the job here without retrying or rethrowing.
                    if (ex.cause != null && ex.cause!!.message != null && ex.cause!!.message!!.contains("no space left")) {
                        return
                    } else if (ex.message != null && ex.message!!.contains("no space left")) return

                    // Only one retry from scratch is made; it passes _retry false, so a second
                    // failure propagates.
                    if (!_retry) throw ex
                    download(_context, _urlString, true, false)
                }
            }
        } catch (_: InterruptedIOException) {
            // ignore
        }
    }

    private fun needsProcessing(): Boolean {
        // Only these three types are unzipped, and they get the 50-point processing share.
        return item!!.contentType == "article" || item.contentType == "indesign-article" || item.contentType == "embedded-webviewer"
    }

    @Throws(Exception::class)
    private fun process(_context: Context, _urlString: String) {
        val destinationPathTemp = item!!.localTempPath(_context)
        val destinationPathLocal = item.localPath(_context)
        val destinationPathZip = item.zipPath(_context)

        if (item.contentType == "pdf" || item.contentType == "image" || item.contentType == "movie") {
            // pdf, image and movie files are moved in place without unzipping
            TWXFileKit.moveItemFromPath(destinationPathTemp, destinationPathZip)
            processDownloadComplete(_context, _urlString)
            return
        }

        if (needsProcessing()) {
            try {
                // Extraction goes to a "_preload" sibling, so an existing local copy survives
                // until the archive has been fully extracted. At 50% extraction of an article,
                // progress is 45 + 5 + 25 = 75.
                val zip = ZipArchive(destinationPathTemp)

                zip.extractAll("${destinationPathLocal}_preload", true, "") { _percentage: Long ->
                    val chunk = (_percentage.toDouble() / 100.0 * progressProcessChunk)
                    val progress = progressDownloadContentItemChunk + progressDownloadChunk + chunk
                    update(progress.toInt())
                }

                // Delete the local path if it already exists:
                TWXFileKit.deleteRecursive(destinationPathLocal)
                TWXFileKit.moveItemFromPath("${destinationPathLocal}_preload", destinationPathLocal)

                // Remove the zip archive
                TWXFileKit.deleteRecursive(File(destinationPathTemp))

                processDownloadComplete(_context, _urlString)
            } catch (error: Exception) {
                // Remove the zip archive
                TWXFileKit.deleteRecursive(File(destinationPathTemp))

                // if there is an error, simply throw it and we will try to
                // redownload the entire package
                throw error
            }
        }
    }

    private fun processDownloadComplete(_context: Context, _urlString: String?) {
        // Stores the given URL (local or remote), refreshes disk usage, saves the item, and
        // reports 100, which clears this tag's retry count.
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_COMPLETED
        if (item != null) {
            item.contentUrlString = _urlString
            item.updateDiskUsage(_context)
            val _database = TWXDatabaseHelper.getDatabase(_context)
            _database!!.itemDao()!!.insert(item)
        }
        isFinished = true
        update(100)
    }

    private fun update(_progress: Int) {
        update.progress = _progress
        // Reaching 100 drops the tag's counter, so a later failure starts again from zero retries.
        if (_progress == 100 && retryArticles[update.tag] != null) {
            retryArticles.remove(update.tag)
        }
        // Error updates go to the retry path instead of being pushed. The stage is read again
        // afterwards, so if the retry left a non-error stage, that update is pushed here as well.
        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) retryDownloadArticle(update)
        if (update.stage != TWXArticleUpdate.STAGE_ARTICLE_ERROR) pushDownloadArticleUpdate(update)
    }

    private fun retryDownloadArticle(update: TWXArticleUpdate) {
        if (retryArticles[update.tag] == null) retryArticles[update.tag] = 0
        val value = retryArticles[update.tag]
        if (value != null) {
            retryArticles[update.tag] = value + 1
            // The first failure stores 1 and retries; the sixth stores 6 and only pushes the
            // error.
            if (value + 1 <= maxDownloadRetries) {
                update.stage = TWXArticleUpdate.STAGE_ARTICLE_PROGRESS
                try {
                    // A retry that resumes a known URI restarts the file from scratch and allows
                    // no further nested retry.
                    if (contentUri == null) getUriForDownload(context)
                    else download(context, contentUri, true, false)
                } catch (_: SocketException) {
                    // ignore
                } catch (e: Exception) {
                    e.printStackTrace()
                    update.throwable = e
                    update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
                    isFinished = true
                    pushDownloadArticleUpdate(update)
                }
            } else {
                pushDownloadArticleUpdate(update)
            }
        }
    }

    private fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        TWXDownloadSubscribe.pushDownloadArticleUpdate(update)
    }

    private fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        TWXDownloadSubscribe.pushDownloadArticleFailed(update)
        // Always throws after notifying, so the callers' return statements that follow are never
        // reached.
        throw RuntimeException("CONTENT_ITEM_FAILED")
    }
}
