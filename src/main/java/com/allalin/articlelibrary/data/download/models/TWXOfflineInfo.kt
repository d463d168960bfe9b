/*
 * Carries size figures for an offline download plus one mutable throwable.
 */
package com.allalin.articlelibrary.data.download.models

/**
 * This class contains the details of the available size for offline downloads
 */
class TWXOfflineInfo(val id: String, val articleCount: Int, val toDownload: Long, val totalSize : Long, val maxSize : Long,  val fileSizes : Map<String,Long>, val imageSizes: Map<String, Int>) {

    private var throwable: Throwable? = null

    fun getThrowable(): Throwable? {
        return throwable
    }

    /**
     * Returns this same instance, so a result can be created and given an error in a single
     * expression.
     */
    fun setThrowable(throwable: Throwable?): TWXOfflineInfo {
        this.throwable = throwable
        return this
    }

    companion object {
        const val ERROR_NOT_ENOUGH_SPACE = "ERROR_NOT_ENOUGH_SPACE"
    }
}
