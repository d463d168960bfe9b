package com.allalin.articlelibrary.ui.detail.article.util

import com.allalin.allalin.Allalin
import java.io.File
import kotlin.jvm.JvmStatic

object TWXFileLocator {
    private const val PDF_FOLDER = "external/pdf/"

    /**
     * Get the path for a source url
     *
     * @param url url source for the url
     * @param rootFolder root folder to find the downloads
     * @return file of the found download path
     */
    @JvmStatic
    fun getPathForUrl(url: String, rootFolder: File?): File? {
        // A null rootFolder makes the path relative to the working directory.
        val filePath = File(rootFolder, url)
        return locateFoundFilePath(filePath)
    }

    private fun locateFoundFilePath(file: File?): File? {
        if (file == null) return null
        if (file.parentFile == null) return null
        val folder = file.parentFile?.absolutePath
        val baseName = Allalin.fileBaseNameWithoutExtension(file.absolutePath)
        val ext = Allalin.fileExt(file.absolutePath)
        val baseNameNoSuffix = baseName.replace("@3x", "").replace("@2x", "")
        val filePath3x = File(folder, "$baseNameNoSuffix@3x.$ext")
        val filePath2x = File(folder, "$baseNameNoSuffix@2x.$ext")
        val filePath1x = File(folder, "$baseNameNoSuffix.$ext")
        var filePath: File = file
        // Preference is plain, then @2x, then @3x; if none exists the requested file is returned
        // even though it is missing.
        if (filePath1x.exists()) {
            filePath = filePath1x
        } else if (filePath2x.exists()) {
            filePath = filePath2x
        } else if (filePath3x.exists()) {
            filePath = filePath3x
        }
        return filePath
    }

    /**
     * Get the pdf download path for a particular url
     *
     * @param pdfFileName the pdf file name
     * @param rootFolder root folder to find the downloads
     * @return file with the found path
     */
    @JvmStatic
    fun getDownloadPathForPDF(pdfFileName: String, rootFolder: File?): File? {
        return getPathForUrl(PDF_FOLDER + pdfFileName, rootFolder)
    }
}
