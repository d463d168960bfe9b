package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import android.text.TextUtils

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive

import java.io.File

import okio.Okio

class TWXDownloadProjectResourceJob(private val context: Context, private val listener: IProjectResourcesDownloadListener) {

    var isRunning: Boolean = false
        private set

    fun run(projectId: String) {
        try {
            isRunning = true
            download(projectId)
        } catch (ex: Exception) {
            // All failures are reported with code 404 and the exception itself.
            listener.onError(404, ex)
        } finally {
            isRunning = false
        }
    }

    @Throws(Exception::class)
    private fun download(projectId: String) {
        val _context = context
        val _database = TWXDatabaseHelper.getDatabase(_context)
        val fonts = _database!!.fontsDao()!!.getAll()

        // Check if the device has a network connection:
        if (!TWXHttpKit.isReachable(_context)) {
            // Fail with the no-connection message:
            val message = _context.resources.getString(R.string.error_no_network_connection)
            throw RuntimeException(message)
        }

        // Start downloading the resources:
        val map = TWXRetrofitBase.getBaseValues(_context) as HashMap<String, String>
        // Checksums of fonts that are fully downloaded are sent as a comma list, so the server can
        // leave out fonts the device already has.
        val installedFonts = ArrayList<String?>()
        // loop thru collected fonts
        for (font in fonts!!) {
            // if the font has a checksum and the font is already completely downloaded,
            // store its checksum so we can provide this info to our server
            if (font!!.checksum != null && font.isDownloaded(_context)) {
                installedFonts.add(font.checksum)
            }
        }
        // join the installed fonts with ','
        map["installed_fonts"] = TextUtils.join(",", installedFonts)

        val response = ApplicationCalls.resources(_context, projectId, map)

        if (!response.isSuccessful) {
            TWXLogger.error("${response.message()} ${response.body()}")
            throw Exception(response.message())
        }

        // Nothing changed on the server since the last download
        if (response.isSuccessful && response.raw().networkResponse() != null && response.raw().networkResponse()!!.code() == 304) {
            listener.onNothingChanged()
            return
        }

        // Check if the response returned everything is ok:
        if (response.code() != 200) throw RuntimeException("ERROR:(${response.code()})")

        // Get the base path for placing the zip temp file
        val cachePath = TWXFileKit.cachesPath("", _context)
        val zipPath = cachePath + "ziptemp-$projectId"

        // Get the base path for extracting the resources temp files
        val extractPath = cachePath + "filestemp-$projectId"

        // Our resources
        val templatesPath = TWXFileKit.templatesPath(_context)
        val fontsPath = TWXFileKit.fontsPath(_context)
        val bgPath = TWXFileKit.backgroundImagesPath(_context)

        // Make sure all folders exist:
        if (!TWXFileKit.isDirectory(zipPath)) TWXFileKit.createDirectory(zipPath)
        if (!TWXFileKit.isDirectory(extractPath)) TWXFileKit.createDirectory(extractPath)
        if (!TWXFileKit.isDirectory(templatesPath)) TWXFileKit.createDirectory(templatesPath)
        if (!TWXFileKit.isDirectory(fontsPath)) TWXFileKit.createDirectory(fontsPath)
        if (!TWXFileKit.isDirectory(bgPath)) TWXFileKit.createDirectory(bgPath)

        // Zip file path
        val zipFile = File("$zipPath/temp.zip")

        // Remove zip if exists
        if (zipFile.exists()) zipFile.delete()

        // An empty file is created first, so failing to write is caught before any bytes are
        // downloaded.
        if (!zipFile.createNewFile()) throw RuntimeException("FILE NOT CREATED")

        // Write the zip to a temp file
        val contentItemBuffer = response.body()!!.source()
        val sink = Okio.buffer(Okio.sink(zipFile))

        val buffer = sink.buffer()
        val totalSize = response.body()!!.contentLength()

        var downloadedSize: Long = 0
        // This starts at -10 so the first 0 percent counts as a change and gets reported.
        var progress = -10

        while (true) {
            val bytesRead = contentItemBuffer.read(buffer, 8192)
            if (bytesRead == -1L) break
            downloadedSize += bytesRead
            // Download fills the first 50 percent. Integer division happens before the value
            // becomes a double, so progress is reported only at exact multiples of 20, which means
            // 0, 20 and 40. Example: 2000 bytes out of 5000 gives 20. A missing length (-1) gives
            // negative values.
            val percentage = (50 * downloadedSize / totalSize).toDouble()
            if (percentage % 20 == 0.0 && progress.toDouble() != percentage) {
                progress = percentage.toInt()
                listener.onProgress(progress)
            }
            // emit writes each chunk in the buffer to the file, so the whole zip is never held in
            // memory.
            sink.emit()
        }

        // Unzip the zipfile
        val zip = ZipArchive(zipFile.absolutePath)

        zip.extractAll(extractPath, true, "") { _percentage: Long ->
            // The extraction covers the second half of the progress
            val percentage = (50 + _percentage * 50 / 100).toInt()
            listener.onProgress(percentage)
        }

        // Remove the zip file
        TWXFileKit.deleteRecursive(zipPath)

        // Get the fonts, images, and templates, and move them to their correct path
        val customFonts = File("$extractPath/custom-fonts").listFiles()
        if (customFonts != null) {
            for (customFont in customFonts) {
                val path = "$fontsPath/" + customFont.name
                // renameTo can fail silently, for example when a file with that name is already
                // there; the extract folder is deleted afterwards either way.
                customFont.renameTo(File(path))
            }
        }

        val images = File("$extractPath/images").listFiles()
        if (images != null) {
            for (image in images) {
                val path = "$bgPath/" + image.name
                image.renameTo(File(path))
            }
        }

        val templates = File("$extractPath/content-templates").listFiles()
        if (templates != null) {
            for (template in templates) {
                val path = "$templatesPath/" + template.name
                template.renameTo(File(path))
            }
        }

        // Remove the extraction folder
        TWXFileKit.deleteRecursive(extractPath)

        // Close everything
        sink.flush()
        sink.close()
        contentItemBuffer.close()
        response.body()!!.close()

        listener.onProgress(100)
    }
}
