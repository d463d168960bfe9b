package com.allalin.articlelibrary.data.download.models

/**
 * TWXProjectResourcesDownloader listener
 */
interface IProjectResourcesDownloadListener {
    /**
     * Is called to report a progressing of the download [progress]
     */
    fun onProgress(progress: Int)

    /**
     * Is called to report nothing changed if the db dile has not been updated
     */
    fun onNothingChanged()

    /**
     * Is called to report a download error has occured
     */
    fun onError(responseCode: Int, e: Throwable?)
}
