/*
 * Builds a local preview project in Room from a parsed XML article list and then opens it.
 * executeQuery wipes the five content tables and inserts one "Preview" project, one collection
 * style "0" and one "PreviewCollection". It then adds an item style and a content item for each
 * article and loads the stored collection and project into the activity's static fields. onResult
 * then either opens the collection or closes the activity. The ids written here are string
 * literals that must match across tables: "Preview", "PreviewCollection", "0" and
 * "ItemStyle<index>".
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import java.util.HashMap
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class TWXProjectActivityPreviewProjectCallback(
        private val finalProjectTitle: String,
        private val articleLength: Int,
        private val articleList: NodeList,
        private val finalShowTOC: Boolean,
        private val appPath: String,
        private val projectActivity: TWXProjectActivity
) : RoomCallback<Boolean> {

    /**
     * Returns false if clearing or inserting throws. Once the inserts succeed it returns true,
     * even if the reload of the static fields fails.
     */
    override fun executeQuery(database: TWXDatabase): Boolean {
        try {
            val itemStyleDao: TWXNewItemStyleDao = database.itemStyleDao()
            itemStyleDao.clearAll()
            val collectionStyleDao: TWXCollectionStyleDao = database.collectionStyleDao()
            collectionStyleDao.clearAll()
            val itemDao: TWXContentItemDao = database.itemDao()
            itemDao.clearAll()
            val collectionDao: TWXCollectionsDao = database.collectionsDao()
            collectionDao.clearAll()
            val projectDao: TWXProjectsDao = database.projectsDao()
            // Unlike the mock-data job, this job also clears the projects table, so "Preview"
            // becomes the only stored project.
            projectDao.clearAll()

            val project = TWXProject("Preview")
            project.title = finalProjectTitle
            project.titleFontSize = 1.0f
            project.keepAllDataOffline = true
            project.navBarBackgroundColor = "EEEEEE"
            project.navBarForegroundColor = "000000"
            project.navBarTintColor = "5F60D4"
            project.offlineMode = true
            projectDao.insert(project)

            // Id "0" is the value the collection refers to through collectionStyleId below.
            val itemStyle = TWXCollectionStyle("0")
            itemStyle.projectId = project.id
            itemStyle.allowSwipingInDetailView = true
            collectionStyleDao.insert(itemStyle)

            val rootCollection = TWXCollection("PreviewCollection")
            // The preview collection is stored with isRoot false; it is still what is loaded into
            // rootCollection after the inserts.
            rootCollection.isRoot = false
            rootCollection.isFree = true
            rootCollection.title = finalProjectTitle
            rootCollection.openCollectionAs = "detail"
            rootCollection.projectId = project.id
            rootCollection.collectionStyleId = "0"

            collectionDao.insert(rootCollection)

            // articleLength is used as the loop bound without checking it against the NodeList. An
            // index past the end gives a null item, and the Element cast then throws into the
            // catch below.
            if (articleLength > 0) {
                for (x in 0 until articleLength) {
                    val articleElement: Element = articleList.item(x) as Element

                    val tocStyle = TWXTocStyle()
                    tocStyle.id = "TOCStyle"

                    // A missing title element, or one with no child node, falls back to empty
                    // strings instead of throwing.
                    if (articleElement.getElementsByTagName("title").item(0) != null && articleElement.getElementsByTagName("title").item(0).firstChild != null) {
                        tocStyle.tocTitleText = articleElement.getElementsByTagName("title").item(0).firstChild.nodeValue
                        tocStyle.tocTitleTextTransform = articleElement.getElementsByTagName("title").item(0).firstChild.nodeValue
                    } else {
                        tocStyle.tocTitleText = ""
                        tocStyle.tocTitleTextTransform = ""
                    }

                    if (articleElement.getElementsByTagName("tagline").item(0) != null && articleElement.getElementsByTagName("tagline").item(0).firstChild != null) {
                        tocStyle.tocSubtitleText = articleElement.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                        tocStyle.tocSubtitleTextTransform = articleElement.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                    } else {
                        tocStyle.tocSubtitleText = ""
                        tocStyle.tocSubtitleTextTransform = ""
                    }

                    val style = TWXItemStyle()
                    // Each article gets ids from its position. For x = 2, the style is
                    // "ItemStyle2", the item id is "2", the sort order is 2, and cellStyleId
                    // points back to "ItemStyle2".
                    style.id = "ItemStyle$x"
                    style.tocStyle = tocStyle
                    itemStyleDao.insert(style)

                    val contentItem = TWXContentItem(x.toString())

                    // Unlike title and tagline, name and thumb are read without null checks. A
                    // missing element throws, and the job returns false with earlier articles
                    // already inserted.
                    contentItem.name = articleElement.getElementsByTagName("name").item(0).firstChild.nodeValue
                    contentItem.sortOrder = x.toLong()
                    contentItem.contentSize = 1L
                    contentItem.isFree = true
                    contentItem.showInDetail = true
                    contentItem.showInToc = finalShowTOC
                    contentItem.contentType = "indesign-article"
                    val imageLibrary = HashMap<String, String>()
                    // The cover path is appPath, the platform file separator and the thumb text.
                    // For example, "/app" and "a.jpg" give "/app/a.jpg" on Android.
                    imageLibrary["cover"] = appPath + File.separator + articleElement.getElementsByTagName("thumb").item(0).firstChild.nodeValue
                    contentItem.imageLibrary = imageLibrary
                    contentItem.collectionId = "PreviewCollection"
                    contentItem.projectId = "Preview"
                    contentItem.cellStyleId = "ItemStyle$x"
                    // Every item gets the same articleUrl, the base appPath.
                    contentItem.articleUrl = appPath
                    itemDao.insert(contentItem)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
            return false
        }

        // This lookup is kept separate so that its failure is swallowed. The static fields then
        // keep whatever values they held before.
        try {
            val collectionDao: TWXCollectionsDao = database.collectionsDao()
            TWXProjectActivity.rootCollection = collectionDao.getById("PreviewCollection")
            val projectDao: TWXProjectsDao = database.projectsDao()
            TWXProjectActivity.project = projectDao.getProjectById("Preview")
        } catch (e: Exception) {
            // Nothing to do
        }

        return true
    }

    /**
     * result is cast directly, so it has to be the Boolean returned by executeQuery.
     */
    override fun onResult(result: Any?) {
        val success: Boolean = result as Boolean
        if (success) {
            projectActivity.goToCollection(true)
        } else {
            projectActivity.finish()
        }
    }
}
