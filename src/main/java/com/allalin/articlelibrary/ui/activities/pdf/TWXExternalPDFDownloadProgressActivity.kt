/*
 * Shows a centered loading view with a cancel button while a PDF from the URL in the launching
 * intent is saved under TWXFileKit.cachePath, then opens it in the PDF viewer and closes. onCreate
 * reads the intent extras and looks up the collection style in a database task. Only that task's
 * result callback builds the styled view and calls downloadExternalPdf. The download runs on its
 * own thread, streams the response body to disk and moves the progress bar in ten-percent steps.
 * The isCancelled flag, set by the cancel button, decides whether the viewer is opened.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.allalin.Allalin
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException

class TWXExternalPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener {

    /**
     * Holds this activity itself, assigned first in onCreate, and is passed as the Context to the
     * database helper, HTTP kit, file kit and navigator.
     */
    private lateinit var context: Activity
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    /**
     * Set true only by the cancel button. It is read before a download starts and again by the
     * download thread after the stream ends; when true, the viewer is not opened.
     */
    private var isCancelled: Boolean = false
    private var coverThumbnail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        this.project = intent.getParcelableExtra("project")
        this.collection = intent.getParcelableExtra("collection")
        this.contentItem = intent.getParcelableExtra("contentItem")

        val urlString = intent.getStringExtra("url")
        // Defaults to 0 when the extra is absent and is forwarded unchanged to the PDF viewer as
        // the start page.
        val pageNumber = intent.getIntExtra("page_number", 0)
        // Taken from the URL through Allalin.fileBaseName and used here only as an argument to
        // configureWithProject.
        val localId = Allalin.fileBaseName(urlString)
        coverThumbnail = intent.getStringExtra("cover.thumbnail")
        val foregroundColor = TWXReaderSettings.navBarForegroundColor()

        configureWithProject(this.project, true, localId)

        // Fill-the-window params, used later when mainLayout becomes the content view inside the
        // database callback.
        val lParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val mainLayout = RelativeLayout(this)
        mainLayout.setBackgroundColor(Color.WHITE)

        val layoutInflater = this.layoutInflater
        // Inflated without a parent; it is attached to mainLayout with centered params only once
        // the style is known.
        this.layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, null, false)

        // set loading message
        this.layoutLoadingCollectionBinding.txtTitle.setText(R.string.loading)

        // set progressbar color
        this.layoutLoadingCollectionBinding.progressBar.setBarTintColor(foregroundColor)

        // cancel button behaviour
        this.layoutLoadingCollectionBinding.cancelButton.setOnClickListener {
            // The flag is set before finish so that a download thread finishing later skips
            // navigation; the thread itself keeps reading until its stream ends.
            this.isCancelled = true
            this.finish()
        }

        // Nothing is shown and no download starts until onResult runs, so the screen appears
        // already styled.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {

            // Carries the query result from executeQuery to onResult; the query's return value is
            // always null and unused.
            private var style: TWXCollectionStyle? = null

            override fun executeQuery(database: TWXDatabase): Any? {
                // Both project and collection are required; otherwise style stays null and
                // onResult falls back to a white background.
                if(this@TWXExternalPDFDownloadProgressActivity.project != null && collection != null) {
                    style = database
                        .collectionStyleDao()!!
                        .getFromCollectionStyleId(this@TWXExternalPDFDownloadProgressActivity.project?.id, collection?.collectionStyleId)
                }
                return null
            }

            override fun onResult(result: Any?) {
                val backgroundColor = if(style != null) { TWXColorKit.parseColor(style!!.backgroundColor) } else { Color.WHITE }
                // Text contrasts with the background: the default white counts as light, so the
                // text becomes dark_grey, while a dark style colour gives white text.
                val textColor = if(TWXColorKit.colorIsLight(backgroundColor)) { ResourcesCompat.getColor(resources, R.color.dark_grey, null) } else { Color.WHITE }

                // style cancel button
                layoutLoadingCollectionBinding.cancelButton.text = context.resources.getString(R.string.cancel)
                layoutLoadingCollectionBinding.cancelButton.setTextColor(textColor)
                // The outline uses the text colour so border and label match on any background.
                layoutLoadingCollectionBinding.cancelButton.strokeColor = ColorStateList.valueOf(textColor)
                layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(backgroundColor)

                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

                mainLayout.addView(layoutLoadingCollectionBinding.root, layoutParams)

                this@TWXExternalPDFDownloadProgressActivity.setContentView(mainLayout, lParams)

                // start downloading external pdf
                this@TWXExternalPDFDownloadProgressActivity.downloadExternalPdf(urlString, pageNumber)
            }
        })
    }

    private fun downloadExternalPdf(url: String?, startPageNumber: Int) {

        if(url == null || url.startsWith("file://") || this.isCancelled) {
            if(url != null && !this.isCancelled) {
                TWXNavigator.navigateToPDFController(url, this.project!!, this.collection, this.context, this.contentItem, this.project?.title, startPageNumber)
            }
            this.finish()
            return
        }

        // All network and file work runs on this thread. Each caught failure finishes the activity
        // without opening the viewer.
        val download: Thread = Thread(Runnable {
            try {
                val client: OkHttpClient = TWXHttpKit.getOkHttpClient(this.context, true, true).build()
                val request: Request = TWXRetrofitBase.getRequest(url, TWXRetrofitBase.getBaseValues(this.context)).build()

                TWXFileKit.createDirectory(TWXFileKit.cachePath(this.context))

                // Every download writes to the same file name, so an old copy is deleted first. If
                // createNewFile fails, the activity just closes.
                val path = "${TWXFileKit.cachePath(this.context)}/test.pdf"
                val file = File(path)

                if(file.exists()) { file.delete() }

                if(!file.createNewFile()) {
                    this.finish()
                    return@Runnable
                }

                // execute blocks until the response headers arrive, which is acceptable because
                // this runs off the main thread.
                val response = client.newCall(request).execute()
                val body = response.body()!!
                // Upper bound on bytes per read call, so each pass moves at most 8192 bytes.
                val suffixBytesRead: Long = 8192
                val fileSize: Long = body.contentLength()
                val source = body.source()
                val sink: BufferedSink = Okio.buffer(Okio.sink(file))
                // source.read fills the sink's own buffer and emit writes those bytes to the file
                // on each pass, so no separate byte array is needed.
                val sinkBuffer = sink.buffer()

                var bytesProgress: Long = 0
                // Starting at -10 means the first multiple of ten reached, including 0, triggers
                // an update.
                var previousPercentage = -10

                while(true) {
                    val readCount: Long = source.read(sinkBuffer, suffixBytesRead)

                    // read returns -1 only at end of stream, which ends the loop.
                    if (readCount == -1L) { break }

                    sink.emit()
                    bytesProgress += readCount

                    // calculate download progress in percent format
                    val currentPercentage = ((bytesProgress * 100) / fileSize).toDouble()

                    // update the progressbar only when the percentage hits a new multiple of ten
                    if(currentPercentage % 10 == 0.0) {
                        if(previousPercentage != currentPercentage.toInt()) {
                            this.layoutLoadingCollectionBinding.progressBar.setProgress(currentPercentage.toInt(), true)
                            previousPercentage = currentPercentage.toInt()
                        }
                    }
                }

                // flush writes any still-buffered bytes before the sink is closed.
                sink.flush()
                sink.close()
                source.close()
                body.close()

                // When cancelled, the downloaded file is left in place and the activity was
                // already finished by the cancel button.
                if(!isCancelled) {
                    TWXNavigator.navigateToPDFController(file.path, this.project!!, this.collection, this.context, this.contentItem, this.project?.title, startPageNumber)
                    this.finish()
                }
            }
            catch (unsupportedEncodingException: UnsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace()
                this.finish()
            }
            catch(exception: IOException) {
                exception.printStackTrace()
                this.finish()
            }
        })

        download.start()
    }

    /**
     * Any result delivered back to this activity closes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       // Menu handling is delegated entirely to TWXActivityKit, with null for its three optional
       // arguments.
       return TWXActivityKit.onOptionsItemSelected(this, this, item, null, null, null)
    }

    /**
     * Shows the exception message as an error alert; the exception is force-unwrapped, so a null
     * one throws.
     */
    override fun onDatabaseError(exception: Exception?) { TWXAlerter.showError(exception!!.message, context) }

    /**
     * Empty callbacks: these hooks do nothing on this screen.
     */
    override fun forceFullReloadWithHUD() {}
    override fun onDetailPageToggleTOC() {}
    override fun onDetailPageHideTOC() {}
}
