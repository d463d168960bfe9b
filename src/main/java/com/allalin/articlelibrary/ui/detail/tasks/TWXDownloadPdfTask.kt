/*
 * Downloads a PDF over HTTP into a new folder in the app cache, then opens it in the PDF viewer at
 * a given page. Each task registers itself under its URL in a shared map when it is constructed,
 * so tasksRunning() can report a download in progress; navigateToPdf() removes that entry. call()
 * must run first, because it leaves destinationFile set only when the copy completes.
 * navigateToPdf() opens nothing while that field is null or the activity is gone.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import com.allalin.articlelibrary.util.categories.TWXUUID
import com.allalin.allalin.Allalin
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

class TWXDownloadPdfTask(
    activity: Activity?,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val item: TWXContentItem,
    private val urlString: String,
    private val pageNumber: Int
) {


    /**
     * Held weakly, so if the activity is gone before the copy starts, no file is written and
     * destinationFile stays null.
     */
    private val activity = WeakReference(activity)
    private var destinationFile: File? = null

    init {
        // Keyed by URL, so a second task for the same URL replaces the first one in the map.
        runningTasks.put(urlString, this)
    }

    /**
     * Always returns null; failures are only logged, leaving destinationFile unset.
     */
    fun call(): Any? {
        try {
            val url = URL(urlString)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.doOutput = false
            urlConnection.setRequestProperty("Accept", "*/*")

            urlConnection.connect()

            // Uri.decode turns percent escapes such as %20 into their characters, so the saved
            // file name is readable.
            val decodedFileName = Uri.decode(Allalin.fileBaseName(urlString))


            if (activity.get() != null) {
                val cacheFolder = TWXFileKit.cachePath(activity.get()!!)
                val filename = TWXUUID.toUUIDString()

                // download into a unique folder inside the internal cache
                destinationFile =
                    TWXFileLocator.getDownloadPathForPDF(decodedFileName, File(cacheFolder, filename))
                // Creates the folder tree when it is missing, since FileOutputStream does not
                // create directories.
                if (!destinationFile?.parentFile!!.exists()) {
                    destinationFile?.parentFile?.mkdirs()
                }


                val outStream = FileOutputStream(destinationFile!!)


                val inputStream = urlConnection.inputStream

                val chunkSize = 1024
                val buffer =  ByteArray(chunkSize)

                while (true) {
                    // read() returns -1 at the end of the stream, which ends the loop. Each chunk
                    // written is at most 1024 bytes.
                    val bufferLength = inputStream.read(buffer)

                    if (bufferLength > 0) {
                        outStream.write(buffer, 0, bufferLength)
                        updateProgress()
                    } else {
                        break
                    }
                }

                outStream.close()
            }


        } catch (e: Exception) {
            TWXLogger.error("Error while downloading the PDF file: $urlString, error: $e")
            // The partial file is deleted and the field cleared, so navigateToPdf() will not open
            // an incomplete PDF.
            destinationFile?.delete()
            destinationFile = null
        }

        return null
    }

    fun navigateToPdf() {
        // The entry is removed even when navigation is skipped, so a failed download no longer
        // counts as running.
        runningTasks.remove(urlString)


        if (activity.get() != null && destinationFile != null) {
            TWXNavigator.navigateToPDFController(
                destinationFile!!.absolutePath,
                project,
                collection,
                activity.get()!!,
                item,
                destinationFile!!.name,
                pageNumber
            )
        }
    }

    private fun updateProgress() {}

    companion object {

       private val runningTasks =HashMap<String, TWXDownloadPdfTask>()

       /**
        * True from the construction of a task for this URL until that task's navigateToPdf() runs.
        */
       fun tasksRunning(url: String): Boolean {
            return runningTasks.containsKey(url)
        }
    }
}
