/*
 * Parses the device-specific publication XML of the first content item into an article and
 * publication settings, then hands them to a listener. call() does the work and stores the results
 * in fields. loadArticleAndPublication() must follow a successful call() to deliver them, because
 * until then those fields are null. Errors go to the listener's error callback on the UI thread
 * instead. The activity is held weakly, so if it is gone, call() parses nothing and returns false.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandler
import com.allalin.pageslibrary.models.TWXArticle
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource

class TWXArticleXmlProcessTask
    (
    activity: Activity?,
    private val listener: TWXArticleXmlProcessTaskListener?,
    vararg contentItems: TWXContentItem
) {

    // Held weakly so the task does not keep a finished activity alive, and each use rechecks
    // get().
    private val context = WeakReference(activity)
    // Only the first item is read. An empty set makes contentItems[0] throw, and the catch turns
    // that into a false result and an error callback.
    private val contentItems = contentItems
    private var articleFile: File? = null
    private var article: TWXArticle? = null
    private var publicationsettings: TWXPublication? = null

     fun call(): Boolean {
        var success = false


        try {
            if (context.get() != null) {
                val activity = context.get()
                val deviceType = TWXDeviceKit.twxDeviceType(activity!!)


                val articlepath = contentItems[0].localPath(activity)

                // In preview mode this becomes the item's articleUrl, while articlepath keeps the
                // local path. articleFile is always built from this value.
                var articleUrl: String? = contentItems[0].localPath(activity)

                if (TWXPreferences.isTwixlPreviewPublication(activity)) {
                    articleUrl = contentItems[0].articleUrl
                }

                articleFile = File(articleUrl!!)


                val fileName = TWXPublicationUtil.getXmlFileForDevice(articleUrl, deviceType)

                // size parts taken from the XML file name, separated by "x"
                var titleSizeArr: Array<String> = arrayOf()

                try {
                    // For example, publication_1024x768.xml becomes 1024x768, which splits into
                    // ["1024", "768"]. A name without an x yields a one-element array.
                    titleSizeArr = fileName.replace("publication_", "").replace(".xml", "").split( Regex("x")).toTypedArray()

                } catch (exception: Exception) {
                    /* empty */
                }



                // Normally the XML sits in the local article folder under the device-specific
                // name. Preview mode instead reads publication.xml directly under articleUrl.
                var filePath: String? = "$articlepath/$fileName"
                if (TWXPreferences.isTwixlPreviewPublication(activity)) {
                    filePath = "$articleUrl/publication.xml"
                }
                TWXLogger.info("Parsing XML: %s", filePath!!)

                val spf = SAXParserFactory.newInstance()
                // The handler matches element and attribute local names, which only a
                // namespace-aware parser reports.
                spf.isNamespaceAware = true
                val parser = spf.newSAXParser()
                val xr = parser.xmlReader

                // actual parsing to create the article

                val xmlArticleHandler =
                    TWXPublicationXmlHandler( titleSizeArr, listener!!)
                xr.contentHandler = xmlArticleHandler
                val f = File(filePath)
                val fis = FileInputStream(f)
                val  inputSource = InputSource(fis)

                inputSource.encoding = "UTF-8"
                xr.parse(inputSource)

                // Only the first article the handler collected is kept. An empty list throws here
                // and counts as a failure.
                article =   xmlArticleHandler.getArticle().get(0)
                publicationsettings = xmlArticleHandler.publicationSettings

                fis.close()
                success = true
            }
        } catch (e: Exception) {
            if (context.get() != null && listener != null) {
                val activity = context.get()
                // Posted with runOnUiThread so the listener receives the error on the main thread,
                // whichever thread ran call().
                activity!!.runOnUiThread { listener.onArticleAndPublicationError(e) }
            }
        }
        return success
    }

    // Reports whatever call() stored, so after a failed or skipped call() all three values are
    // null. It also requires a non-null listener.
    fun loadArticleAndPublication() {
        // hand the parsed article and publication settings to the listener
        listener!!.onArticleAndPublicationLoaded(article, publicationsettings, articleFile)
    }

    interface TWXArticleXmlProcessTaskListener {
        fun onArticleAndPublicationLoaded(
            article: TWXArticle?,
            publication: TWXPublication?,
            articlefile: File?
        )

        fun onArticleAndPublicationError(e: Exception?)

        fun setDimensions(xmlWidth: Int, xmlHeight: Int)
    }
}
