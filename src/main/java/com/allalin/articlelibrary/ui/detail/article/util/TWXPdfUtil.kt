/*
 * Opens a PDF from a URL by choosing among three cases: an already downloaded copy, a new
 * download, or a file inside the local content folder. The resulting path is then passed to the
 * navigator's PDF controller. Both overloads follow the same path. On an IO coroutine they
 * classify the URL by scheme, find the download location in the content folder, and check whether
 * a download task for that URL is running. They then either navigate directly or start a
 * TWXDownloadPdfTask. The second overload also shows a downloading screen first and finishes it
 * after a completed download navigates. File checks run on IO, and UI calls switch to
 * Dispatchers.Main.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.lifecycleActivity
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.tasks.TWXDownloadPdfTask
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.allalin.Allalin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URI

/**
 * Silences warnings for deprecated platform calls such as startActivityForResult below.
 */
@Suppress("DEPRECATION")
object TWXPdfUtil {
    @JvmStatic
    fun handlePdf(project: TWXProject?, collection: TWXCollection?, localFolder: String?, activity: Activity?, item: TWXContentItem?, url: String?, pageNumber: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val contentFolder = File(localFolder!!)
            val uri = URI.create(url)

            // Remote pdf: open the downloaded copy or download it
            if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", ignoreCase = true) && !uri.scheme.equals("webresource", ignoreCase = true)) {
                val pdfName = Allalin.fileBaseName(url)
                val fileToDownload = TWXFileLocator.getDownloadPathForPDF(pdfName, contentFolder)
                // Checked once and used twice: to avoid opening a file that a running task may
                // still be writing, and to avoid starting a second download for the same URL.
                val taskRunning = TWXDownloadPdfTask.tasksRunning(url!!)

                // Example: the file exists and no task is running, so it opens directly. If the
                // file exists but a task is running, the else branch runs with taskRunning true
                // and does nothing, leaving the earlier download to finish.
                if (fileToDownload!!.exists() && !taskRunning) {
                    val absolutePath = fileToDownload.absolutePath
                    val fileName = fileToDownload.name

                    withContext(Dispatchers.Main) {
                        TWXNavigator.navigateToPDFController(absolutePath, project!!, collection, activity!!, item, fileName, pageNumber)
                    }

                } else {
                    // Download pdf
                    withContext(Dispatchers.Main) {
                        if (!taskRunning) {
                            // The task is built on the main thread but run in its own IO scope, so
                            // this main-thread block returns immediately.
                            val task = TWXDownloadPdfTask(activity, project!!, collection!!, item!!, url, pageNumber)
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    // call() runs in this coroutine, and the toast and
                                    // navigateToPdf follow only if it returns without throwing.
                                    task.call()

                                    withContext(Dispatchers.Main) {
                                        // Show message download started
                                        Toast.makeText(activity, TWXTranslationKit.translate(activity!!, R.string.pdf_download_started), Toast.LENGTH_SHORT).show()

                                        task.navigateToPdf()
                                    }
                                } catch (e: Exception) {
                                    // A failed download is only printed; no navigation or user
                                    // message follows.
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            } else {
                // Use local pdf
                val webviewUrl = TWXFile.getWebviewUrl(url!!, contentFolder)
                val fileUrl = Uri.parse(webviewUrl).path
                val pdfFileName = Uri.parse(webviewUrl).pathSegments[Uri.parse(webviewUrl).pathSegments.size - 1]


                withContext(Dispatchers.Main) {
                    TWXNavigator.navigateToPDFController(fileUrl, project!!, collection, activity!!, item, pdfFileName, pageNumber)
                }
            }
        }
    }

    @JvmStatic
    fun handlePdf(twxDetailPageArticleActivity: Activity, twxDetailPageArticle: TWXDetailPage, url: String?, pageNumber: Int) {
        // Show the downloading screen
        val intent = Intent(twxDetailPageArticle.lifecycleActivity, TWXDownloadingActivity::class.java)
        intent.putExtra("reloadData", false)
        // Sets the result you expect back from this activity.
        twxDetailPageArticle.requireActivity().startActivityForResult(intent, 14)

        // Start background work
        CoroutineScope(Dispatchers.IO).launch {
            val contentFolder = File(twxDetailPageArticle.contentItemLocalFolder!!)
            val uri = URI.create(url)

            // Remote pdf: open the downloaded copy or download it
            if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", ignoreCase = true) && !uri.scheme.equals("webresource", ignoreCase = true)) {
                val pdfName = Allalin.fileBaseName(url)
                val fileToDownload = TWXFileLocator.getDownloadPathForPDF(pdfName, contentFolder)
                val taskRunning = TWXDownloadPdfTask.tasksRunning(url!!)

                if (fileToDownload!!.exists() && !taskRunning) {
                    val absolutePath = fileToDownload.absolutePath
                    val fileName = fileToDownload.name

                    withContext(Dispatchers.Main) {
                        TWXNavigator.navigateToPDFController(absolutePath, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, twxDetailPageArticle.contentItem,
                            fileName, pageNumber)
                    }
                } else {
                    // Download pdf
                    withContext(Dispatchers.Main) {
                        if (!taskRunning) {
                            val task = TWXDownloadPdfTask(twxDetailPageArticleActivity,
                                twxDetailPageArticle.project!!,
                                twxDetailPageArticle.collection!!,
                                twxDetailPageArticle.contentItem!!,
                                url, pageNumber)
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    task.call()

                                    withContext(Dispatchers.Main) {
                                        task.navigateToPdf()
                                        // The downloading screen is reached through the static
                                        // TWXDownloadingActivity.activity reference and is closed
                                        // only after navigateToPdf has been called, on the
                                        // download path only.
                                        val activity = TWXDownloadingActivity.activity
                                        activity!!.finish()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            } else {
                // Use local pdf
                val webviewUrl = TWXFile.getWebviewUrl(url!!, contentFolder)
                val fileUrl = Uri.parse(webviewUrl).path
                // Same derivation as the local branch above: the path opens the file, and the last
                // segment names it.
                val pdfFileName = Uri.parse(webviewUrl).pathSegments[Uri.parse(webviewUrl).pathSegments.size - 1]

                withContext(Dispatchers.Main) {
                    TWXNavigator.navigateToPDFController(fileUrl, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, twxDetailPageArticle.contentItem,
                        pdfFileName, pageNumber)
                }
            }
        }
    }
}
