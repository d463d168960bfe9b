/*
 * Builds the app's storage paths under the internal files directory and offers static file
 * helpers: existence checks, directory creation and recursive deletion, stream copies, sizes,
 * listings, text and JSON reads, and MD5 checksums. Each named store (fonts, background images,
 * content repository, templates, the dotted cache folder, db) is joined onto context.filesDir
 * through cachesPath, so callers only handle absolute path strings. A legacy layout under the
 * external files directory is handled apart from that: checkIfMovesToDataAreNeeded looks for old
 * folders, and moveEverythingToData copies each into its new home, deleting the old copy only
 * after its copy returns without error. Many helpers take nullable paths but force-unwrap them, so
 * null is tolerated only where a method checks for it.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.Allalin
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale

object TWXFileKit {

    /**
     * Public folder names that the path helpers below join under the files directory; the cache
     * name is used with a leading dot.
     */
    const val TWIXL_MEDIA_CONTENT_REPOSITORY = "AllalinContentRepository"
    const val TWIXL_MEDIA_CACHE = "AllalinCache"
    const val TWIXL_MEDIA_CUSTOM_FONTS = "AllalinCustomFonts"

    /**
     * Private folder names, used only inside this object.
     */
    private const val TWIXL_MEDIA_BACKGROUND_IMAGES = "AllalinBackgroundImages"
    private const val TWIXL_MEDIA_TEMPLATES = "AllalinTemplates"

    /**
     * Root of the legacy layout: the external app-specific files directory, or null when
     * getExternalFilesDir(null) returns null, as it does when shared storage is unavailable.
     */
    private fun oldCachesPath(context: Context): String? {
        return if (context.applicationContext.getExternalFilesDir(null) != null)
            context.applicationContext.getExternalFilesDir(null)!!.absolutePath
        else
            null
    }

    // Used for cleanup of old folder structure
    private fun oldCachesPath(subPath: String, context: Context): String {
        // With no external directory, callers get an empty string rather than null.
        val cachesPath = oldCachesPath(context) ?: return ""

        return "$cachesPath/$subPath"
    }

    /**
     * New root: the app's private internal storage, which needs no storage permission.
     */
    private fun cachesPath(context: Context) : String {
        return context.filesDir.absolutePath
    }

    /**
     * Return complete path
     * @param subPath - path relative to the app's files directory
     * @return String with the files directory and the sub path joined
     */
    @JvmStatic
    fun cachesPath(subPath: String, context: Context): String {
        // Plain concatenation with a slash, so subPath "AllalinCustomFonts" gives
        // <filesDir>/AllalinCustomFonts; a subPath that already starts with a slash produces a
        // double slash.
        return cachesPath(context) + "/" + subPath
    }


    // ----> Handy
    @JvmStatic
    fun getExtension(path: String?): String {
        return Allalin.fileExt(path)
    }

    @JvmStatic
    fun fileExists(path: String?): Boolean {
        // Null counts as not existing, so callers can pass unchecked paths.
        return if (path != null) File(path).exists() else false
    }

    @JvmStatic
    fun recreateDirectory(path: String?) {
        // If deleteItem reports failure nothing is created; deleteItem returns false only when
        // deleting a plain file fails, because directories always report success.
        if (!deleteItem(path)) return

        createDirectory(path)
    }

    @JvmStatic
    fun createDirectory(path: String?): Boolean {
        // Returns true for a null path and for any existing path, even a plain file. The result of
        // mkdirs is ignored, so true comes back unless mkdirs throws, for example a
        // SecurityException.
        return if (path != null && !fileExists(path)) {
            try {
                File(path).mkdirs()
            } catch (e: Exception) {
                return false
            }

            true
        } else {
            true
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        // Streams src into dst in 1 KB chunks; use closes both streams even when a read or write
        // throws. FileOutputStream creates or truncates dst, and the parent folder of dst must
        // already exist.
        FileInputStream(src).use { `in` ->
            FileOutputStream(dst).use { out ->
                val buf = ByteArray(1024)
                var len: Int = `in`.read(buf)
                // read returns -1 at end of stream; the loop also stops on 0.
                while (len > 0) {
                    out.write(buf, 0, len)
                    len = `in`.read(buf)
                }
            }
        }
    }

    @JvmStatic
    fun moveItemFromPath(fromPath: String?, toPath: String?) {
        if (fromPath != null && toPath != null) {
            // The boolean from renameTo is discarded, so callers are not told whether the rename
            // happened.
            File(fromPath).renameTo(File(toPath))
        }
    }

    @JvmStatic
    fun deleteRecursive(path: String?) {
        if (path != null) {
            deleteRecursive(File(path))
        }
    }

    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        try {
            // Depth-first: children go before their parent because File.delete fails on a
            // non-empty directory. A null listFiles result, given on an I/O error, counts as no
            // children. Delete results are ignored; only exceptions are logged, and a throw ends
            // the walk at that point.
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles() ?: emptyArray())
                    deleteRecursive(child)
            fileOrDirectory.delete()
        } catch (e: Exception) {
            TWXLogger.error(e)
        }

    }

    /**
     * Recursively mirrors sourceLocation into targetLocation, creating folders and overwriting
     * same-named files. It throws IOException when a folder cannot be made, and moveFolderToData
     * relies on that exception to decide whether the source may be deleted.
     */
    @Throws(IOException::class)
    private fun copyDirectory(sourceLocation: File, targetLocation: File) {
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw IOException("Cannot create dir " + targetLocation.absolutePath)
            }

            val children = sourceLocation.list()
            if (children != null) {
                for (aChildren in children) {
                    copyDirectory(File(sourceLocation, aChildren),
                            File(targetLocation, aChildren))
                }
            }
        } else {

            // make sure the parent directory of the target exists
            val directory = targetLocation.parentFile
            // A single-file copy needs its target's parent folder to exist first.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw IOException("Cannot create dir " + directory.absolutePath)
            }

            val `in` = FileInputStream(sourceLocation)
            val out = FileOutputStream(targetLocation)

            val buf = ByteArray(1024)
            var len: Int = `in`.read(buf)
            while (len > 0) {
                out.write(buf, 0, len)
                len = `in`.read(buf)
            }
            `in`.close()
            out.close()
        }
    }

    /**
     * Remove the directory or file
     * @param path - directory or file path to remove
     * @return boolean indicating the success of the operation
     */
    @JvmStatic
    fun deleteItem(path: String?): Boolean {
        // A null path throws NullPointerException here, unlike fileExists.
        val item = File(path!!)

        // A missing item counts as already deleted.
        if (!item.exists()) return true

        if (item.isDirectory) {
            // True is returned whether or not every entry was removed, because deleteRecursive
            // returns nothing.
            deleteRecursive(item)
            return true
        }

        return item.delete()
    }

    @JvmStatic
    fun hasFiles(path: String?): Boolean {
        // Any exception, including the NullPointerException from a null path, yields false. A
        // plain file counts as having files; a directory needs at least one entry, and an
        // unreadable one (null listFiles) gives false.
        return try {
            val directoryOrFile = File(path!!)
            if (!directoryOrFile.exists())
                false
            else if (directoryOrFile.isFile)
                true
            else
                directoryOrFile.listFiles()?.isNotEmpty() ?: false
        } catch (e: Exception) {
            false
        }

    }

    @JvmStatic
    fun isDirectory(path: String?): Boolean {
        return File(path!!).isDirectory
    }

    @JvmStatic
    fun fileSize(path: String?): Long {
        // A file reports its length, a directory the recursive sum of its contents, and a missing
        // path 0.
        val file = File(path!!)
        if (file.isFile) {
            return file.length()
        }

        return if (file.isDirectory) getFolderSize(file) else 0
    }

    @JvmStatic
    fun formattedFileSize(bytecount: Long): String {
        return Allalin.formatFileSize(bytecount)
    }

    /**
     * Sums the lengths of all regular files below f; directory entries add nothing. A folder
     * holding a 100-byte file and a subfolder with a 50-byte file totals 150.
     */
    private fun getFolderSize(f: File?): Long {
        var size: Long = 0
        if (f == null) return 0
        if (f.isDirectory) {
            for (file in f.listFiles() ?: emptyArray()) {
                size += getFolderSize(file)
            }
        } else {
            size = f.length()
        }
        return size
    }

    @JvmStatic
    fun listContentsOfPath(path: String?): ArrayList<String> {
        // A null suffix keeps every entry.
        return listContentsOfPath(path, null)
    }

    /**
     * List directory contents by the given path
     * @param path - Path to the directory
     * @param suffix - Only select files with the given suffix (can be null)
     * @return List of file names, empty if the directory is empty
     */
    @JvmStatic
    fun listContentsOfPath(path: String?, suffix: String?): ArrayList<String> {
        val foundFilenames = ArrayList<String>()
        // A missing path or a non-directory makes listFiles return null, so the result is just
        // empty.
        val directoryContents = File(path!!).listFiles()

        if (directoryContents != null) {
            for (file in directoryContents) {
                // Only names, not full paths, are returned, and subdirectories are listed
                // alongside files. An empty or null suffix keeps everything; otherwise the match
                // is case-sensitive, so ".json" keeps "a.json" but not "a.JSON".
                if (TextUtils.isEmpty(suffix)) {
                    foundFilenames.add(file.name)
                } else {
                    if (file.getName().endsWith(suffix!!)) {
                        foundFilenames.add(file.getName())
                    }
                }
            }
        }

        return foundFilenames
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeBytesToFile(path: String?, bytes: ByteArray?) {
        // The parent folder is everything before the last slash, so "/data/x/a.bin" gives
        // "/data/x". The path must contain a slash: with none, lastIndexOf is -1 and substring
        // throws.
        val directory = File(path!!.substring(0, path.lastIndexOf("/")))
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // Any existing file at path is overwritten.
        val fos = FileOutputStream(File(path))
        fos.write(bytes)
        fos.flush()
        fos.close()

    }

    @JvmStatic
    @Throws(IOException::class)
    fun readTextFile(path: String?): String {
        // Reads line by line and appends \n after each line, so CRLF endings become \n and text
        // without a final newline gains one: "a\r\nb" is returned as "a\nb\n".
        val br = BufferedReader(FileReader(path))
        val sb = StringBuilder()
        var line: String?
        while (true) {
            line = br.readLine()
            if (line == null) break
            sb.append(line).append("\n")
        }
        br.close()

        return sb.toString()
    }

    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun readJsonObjectFromFile(path: String?): JSONObject {
        // Reads the whole file, then parses it; malformed content throws JSONException, and a
        // missing file throws FileNotFoundException from readTextFile.
        return JSONObject(readTextFile(path))
    }


    /**
     * Force-unwraps path; the result is null when MD5 is unavailable or the file cannot be opened.
     */
    fun checksum(path: String?) = checksum(File(path!!))

    private fun checksum(file: File): String? {
        val digest: MessageDigest

        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error("Exception while getting Digest", e)
            return null
        }

        val fis: InputStream
        try {
            fis = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            TWXLogger.error("Exception while getting FileInputStream", e)
            return null
        }


        val byteArray = ByteArray(8192)
        var bytesCount: Int

        try {
            bytesCount = fis.read(byteArray)
            // Each chunk of up to 8192 bytes goes into the digest in file order until read returns
            // -1.
            while (bytesCount > 0) {
                digest.update(byteArray, 0, bytesCount)
                bytesCount = fis.read(byteArray)
            }
        } catch (e: IOException) {
            // Read errors surface as an unchecked RuntimeException, while open errors return null;
            // finally still closes the stream.
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                fis.close()
            } catch (e: IOException) {
                TWXLogger.error("Exception on closing MD5 input stream", e)
            }

        }

        val bytes = digest.digest()

        // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, but its hex
        // drops leading zeros: a digest starting with byte 0x0a prints 31 digits beginning with
        // "a".
        val sb2 = BigInteger(1, bytes).toString(16) // Calculate MD5 hash

        // %32s left-pads with spaces to 32 characters, and the replace below turns them into '0',
        // giving fixed-width 32-digit hex.
        val sb3 = String.format(Locale.ENGLISH, "%32s", sb2) // pad with leading zeros

        return sb3.replace(' ', '0')
    }

    /**
     * Each store path is cachesPath with a fixed folder name; none of these helpers creates the
     * folder.
     */
    @JvmStatic
    fun fontsPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context)
    }

    @JvmStatic
    fun backgroundImagesPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_BACKGROUND_IMAGES, context)
    }

    @JvmStatic
    fun localPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context)
    }

    @JvmStatic
    fun templatesPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_TEMPLATES, context)
    }

    @JvmStatic
    fun cachePath(context: Context): String {
        // The cache folder has a leading dot, so its name differs from the bare constant.
        return cachesPath(".$TWIXL_MEDIA_CACHE", context)
    }

    @JvmStatic
    fun databasePath(context: Context): String {
        // Unlike the other helpers this path ends with a slash, so callers can append a file name
        // directly.
        return cachesPath(context) + "/db/"
    }

    /* ***********************
     *    RELICS FROM THE PAST
     ************************/
    // Checks if there's anything in the old cache locations that has to be moved over to new one
    @JvmStatic
    fun checkIfMovesToDataAreNeeded(context: Context): Boolean {
        // With no external files directory there is no legacy data to look for.
        val cachesPath = oldCachesPath(context) ?: return false

        // Background images are not among the checked folders, though moveEverythingToData moves
        // them too.
        val fontsPathOld = oldCachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context)
        val fontsPathHiddenOld = oldCachesPath(".$TWIXL_MEDIA_CUSTOM_FONTS", context)
        val localPathOld = oldCachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context)
        val localPathHiddenOld = oldCachesPath(".$TWIXL_MEDIA_CONTENT_REPOSITORY", context)
        val cachePathOld = oldCachesPath(TWIXL_MEDIA_CACHE, context)
        val cachePathHiddenOld = oldCachesPath(".$TWIXL_MEDIA_CACHE", context)

        // If one of the paths still exist, we can assume we need to move to data folder
        return (fileExists(fontsPathOld) || fileExists(fontsPathHiddenOld) || fileExists(localPathOld) || fileExists(localPathHiddenOld) || fileExists(
                cachePathOld) || fileExists(cachePathHiddenOld))
    }

    @JvmStatic
    fun moveEverythingToData(context: Context) {
        // The four moves run in sequence; moveFolderToData catches copy errors, so a failed folder
        // does not stop the later ones. Bare names are passed, and moveFolderToData derives the
        // dotted variants itself.
        moveFolderToData(TWIXL_MEDIA_CUSTOM_FONTS, fontsPath(context), context)
        moveFolderToData(TWIXL_MEDIA_BACKGROUND_IMAGES, backgroundImagesPath(context), context)
        moveFolderToData(TWIXL_MEDIA_CONTENT_REPOSITORY, localPath(context), context)
        moveFolderToData(TWIXL_MEDIA_CACHE, cachePath(context), context)
    }

    /**
     * For baseName it handles up to three folders: the legacy plain folder and the legacy dotted
     * folder are each copied into newPath, and finally any dotted folder of that name under the
     * new root is deleted.
     */
    private fun moveFolderToData(baseName: String, newPath: String, context: Context) {
        val path = oldCachesPath(baseName, context)
        val pathHiddenOld = oldCachesPath(".$baseName", context)
        val pathHidden = cachesPath(".$baseName", context)

        if (fileExists(path)){
            var copied = false

            try {
                TWXLogger.info("Moving: $path")
                TWXLogger.info("    To: $newPath")
                // On failure the source is kept, so the data that did not copy stays in the old
                // folder.
                copyDirectory(File(path), File(newPath))
                copied = true
            } catch (e: Exception) {
                TWXLogger.error(e)
            }

            // The source is removed only after copyDirectory returned without an exception.
            if (copied && fileExists(path)) {
                TWXLogger.info("Deleting: $path")
                deleteRecursive(path)
            }
        }
        if (fileExists(pathHiddenOld)) {
            moveItemFromPath(pathHiddenOld, newPath)
            var copied = false

            try {
                TWXLogger.info("Moving: $pathHiddenOld")
                TWXLogger.info("    To: $newPath")
                copyDirectory(File(pathHiddenOld), File(newPath))
                copied = true
            } catch (e: Exception) {
                TWXLogger.error(e)
            }

            if (copied && fileExists(pathHiddenOld)) {
                TWXLogger.info("Deleting: $pathHiddenOld")
                deleteRecursive(pathHiddenOld)
            }
        }
        if (fileExists(pathHidden)) {
            TWXLogger.info("Deleting: $pathHidden")
            deleteRecursive(pathHidden)
        }
    }

}
