/*
 * Contract for the component that runs background download jobs: single articles addressed by a
 * string tag, project resource and search-database jobs reported through listeners, and
 * multi-collection offline downloads addressed by a returned download id. Offline-state checks and
 * resets answer asynchronously through TWXCallbackWithResult instead of returning a value.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

interface IJobManager {
    /**
     * The tag passed here is the key that isDownloadingArticle, pauseArticle and stopArticle(tag)
     * take to address the same job.
     */
    fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, isOffline: Boolean)
    fun isDownloadingArticle(tag: String): Boolean
    fun pauseArticle(tag: String)
    fun stopArticle(tag: String)
    fun stopArticle(contentItem: TWXContentItem)
    fun stopArticles(project: TWXProject)
    fun stopArticles(collection: TWXCollection)

    fun addResourceJob(projectId: String, updatedProjectListener: IProjectResourcesDownloadListener)
    fun isResourceJobRunning(): Boolean
    fun addSearchDatabaseJob(projectId: String, indexDatabaseListener: IProjectResourcesDownloadListener)

    /**
     * The returned string is the id to pass to isDownloadingProject and getDownloadStatus for this
     * download.
     */
    fun startDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>): String
    fun stopDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>)
    fun isDownloadingProject(downloadId: String): Boolean
    fun getDownloadStatus(downloadId: String?): Map<String, Any>?

    fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<Boolean>)
    fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<TWXOfflineInfo>): String?
    fun resetCollectionOfflineValues(project: TWXProject, contentItems: List<TWXContentItem>?, callback: TWXCallbackWithResult<List<TWXContentItem>?>)
    fun isSearchJobRunning(): Boolean
}
