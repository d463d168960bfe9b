/*
 * Holds the settings for a PDF reader screen and lazily opens the document they describe. Colours
 * and flags are set by the caller or restored from a Parcel. getDoc reads the file, loads it with
 * the password, and fills in the title, two-up mode and encryption state, which getTitle and
 * isTwoUp then expect to find. The open document is never written to the Parcel, so a restored
 * instance reopens it on its first getDoc call. PDFException failures are passed to handler when
 * one is set.
 */
package com.allalin.pdflibrary.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class TWXPdfReaderOptions : Parcelable {

    val path: String?
    private var title: String? = null
    val password: String?
    private var doc: TWXPdfContainer? = null
    var toolbarColor: Int = 0
        set
    private var isToolbarVisible = true
    var isToolbarSearchButtonVisible = true
    var isToolbarShareButtonVisible = true
    var isToolbarOverviewButtonVisible = true
    var isToolbarTableOfContentVisibe = true
    var toolbarIconTintColor: Int = 0
    var toolbarTextColor: Int = 0
    var focusBackground = 0
    var backgroundColor: Int = 0
    /**
     * Stays null until it is computed, so the Parcel can carry an unknown state separately from
     * false.
     */
    private var isTwoUp: Boolean? = null
    var page: Int = 0
    var titleSize: Float = 0.toFloat()
    var titleTypefacePath: String? = null
    var handler: TWXPdfIHandler? = null
    /**
     * Set from initDoc's result inside getDoc; it reads true before any load attempt.
     */
    var isDocInited: Boolean = true
        private set

    private var isEncrypted: Boolean? = null
    private var showBackButton = true;

    constructor(context: Context?, path: String?, title: String?, password: String?) {
        this.path = path
        this.title = title
        this.password = password
        // A null context throws here. Text colour and icon tint both start from the same
        // textToolbar resource.
        this.toolbarColor = ContextCompat.getColor(context!!, R.color.toolbarColor)
        this.backgroundColor = ContextCompat.getColor(context, R.color.background)
        this.focusBackground = ContextCompat.getColor(context, R.color.focusColor)
        this.toolbarTextColor = ContextCompat.getColor(context, R.color.textToolbar)
        this.toolbarIconTintColor = ContextCompat.getColor(context, R.color.textToolbar)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private constructor(`in`: Parcel) {
        isDocInited = true
        path = `in`.readString()
        title = `in`.readString()
        isToolbarVisible = `in`.readByte().toInt() != 0
        toolbarColor = `in`.readInt()
        toolbarTextColor = `in`.readInt()
        toolbarIconTintColor = `in`.readInt()
        isToolbarSearchButtonVisible = `in`.readByte().toInt() != 0
        isToolbarShareButtonVisible = `in`.readByte().toInt() != 0
        isToolbarOverviewButtonVisible = `in`.readByte().toInt() != 0
        isToolbarTableOfContentVisibe = `in`.readByte().toInt() != 0
        backgroundColor = `in`.readInt()
        val isTwoUp = `in`.readByte().toInt()
        // Tri-state byte: 0 means not yet computed, 1 means true, and 2 or any other value means
        // false.
        this.isTwoUp = if (isTwoUp == 0x00) null else isTwoUp == 0x01
        password = `in`.readString()
        focusBackground = `in`.readInt()
        page = `in`.readInt()
        titleSize = `in`.readFloat()
        titleTypefacePath = `in`.readString()
        handler = `in`.readParcelable<Parcelable>(TWXPdfIHandler::class.java.classLoader) as TWXPdfIHandler?
        showBackButton = `in`.readByte().toInt() == 1
        val isEncrypted = `in`.readByte().toInt()
        this.isEncrypted = if (isEncrypted == 0x00) null else isEncrypted == 0x01
    }

    /**
     * Opens the document only while no container is held; later calls return the cached PDFDoc.
     * Load errors do not escape: a PDFException goes to handler and an IOException is printed.
     * Both leave doc null and isDocInited false.
     */
    fun getDoc(): PDFDoc? {
        if (doc == null) {
            try {
                isDocInited = initDoc()
            } catch (e: PDFException) {
                isDocInited = false
                this.doc = null
                if (handler != null) {
                    this.handler!!.onPDFException(e, null)
                }
            } catch (e: IOException) {
                isDocInited = false
                this.doc = null
                e.printStackTrace()
            }

            // Fills in only values that are still null, so a caller-supplied title is kept. Title
            // and two-up are skipped after a failed load, while encryption is read whenever a
            // container exists.
            try {
                if (title == null && isDocInited) {
                    title = TWXPdfDocHelper.getTitle(doc!!.doc, path)
                }

                if (isTwoUp == null && isDocInited) {
                    isTwoUp =
                        TWXPdfDocHelper.getOptimalViewMode(doc!!.doc) == TWXPdfDocHelper.VIEWMODE_TWO_UP
                }

                if (isEncrypted == null && doc != null) {
                    isEncrypted = doc!!.doc.isEncrypted
                }

            } catch (e: PDFException) {
                if (handler != null) {
                    this.handler!!.onPDFException(e, null)
                }
            }

        }
        return if (doc == null) null else doc!!.doc
    }

    /**
     * Drops the held container so that the next getDoc rereads the file and loads it again.
     */
    fun cleanDoc(): PDFDoc? {
        doc = null
        return getDoc()
    }

    /**
     * Throws until getDoc has computed the mode or a Parcel has carried it.
     */
    fun isTwoUp(): Boolean {
        if (isTwoUp == null) {
            throw RuntimeException("INITIALIZE DOC before getting the thow up")
        }
        return isTwoUp!!
    }

    /**
     * Reads the whole file into memory, wraps it in a TWXPdfContainer and runs the password load
     * to completion. Returns false for a null or missing path, or when the load reports 0. In that
     * last case doc stays assigned, so getDoc still returns that PDFDoc.
     */
    @Throws(PDFException::class, IOException::class)
    private fun initDoc(): Boolean {
        if (path == null) {
            return false
        }
        val file = File(path)

        if (!file.exists()) {
            return false
        }

        val docBuffer = ByteArray(file.length().toInt())
        val docInput = BufferedInputStream(FileInputStream(file))
        docInput.read(docBuffer, 0, docBuffer.size)
        docInput.close()
        doc = TWXPdfContainer(docBuffer, path!!)

        if (!doc!!.doc.isEmpty) {
            // A null password is loaded as an empty one; the empty password bytes are passed
            // through as given.
            val progressive = doc!!.doc.startLoad((password ?: "").toByteArray(), false, null)
            // 1: to be continued, 0: error
            var state = 1

            while (state == 1) {
                state = progressive.resume()
            }

            if (state == 0) return false

        }

        // Reached only after a successful load, so getDoc's later null checks find these values
        // already set.
        isTwoUp =
            TWXPdfDocHelper.getOptimalViewMode(doc!!.doc) == TWXPdfDocHelper.VIEWMODE_TWO_UP
        isEncrypted = doc!!.doc.isEncrypted

        return true
    }

    /**
     * Throws while no title has been given or derived; getDoc derives one from the document or the
     * file name.
     */
    fun getTitle(): String {
        if (title == null) {
            throw RuntimeException("First initialize the doc before getting the title")
        }
        return title!!
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun isEncrypted(): Boolean? {
        return isEncrypted
    }

    fun setEncrypted(encrypted: Boolean?) {
        isEncrypted = encrypted
    }

    fun showBackButton(): Boolean {
        return showBackButton
    }

    /**
     * Field order here must match the Parcel constructor exactly. The open document is not
     * written, and clearing doc at the end makes this instance also reopen the file on its next
     * getDoc.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(title)
        dest.writeByte((if (isToolbarVisible) 1 else 0).toByte())
        dest.writeInt(this.toolbarColor)
        dest.writeInt(toolbarTextColor)
        dest.writeInt(toolbarIconTintColor)
        dest.writeByte((if (isToolbarSearchButtonVisible) 1 else 0).toByte())
        dest.writeByte((if (isToolbarShareButtonVisible) 1 else 0).toByte())
        dest.writeByte((if (isToolbarOverviewButtonVisible) 1 else 0).toByte())
        dest.writeByte((if (isToolbarTableOfContentVisibe) 1 else 0).toByte())
        dest.writeInt(backgroundColor)
        if (isTwoUp == null) { // java null
            dest.writeByte(0x00.toByte()) // not initialized
        } else {
            if (isTwoUp!!) {  // java true
                dest.writeByte(0x01.toByte())
            } else {
                dest.writeByte(0x02.toByte()) // java false
            }
        }
        dest.writeString(password)
        dest.writeInt(focusBackground)
        dest.writeInt(page)
        dest.writeFloat(titleSize)
        dest.writeString(titleTypefacePath)
        // A non-null handler must also implement Parcelable, or this cast throws
        // ClassCastException.
        dest.writeParcelable(handler as Parcelable?, flags)
        dest.writeByte((if (showBackButton) 1 else 0).toByte())
        if (isEncrypted == null) { // java null
            dest.writeByte(0x00.toByte()) // not initialized
        } else {
            if (isEncrypted!!) {  // java true
                dest.writeByte(0x01.toByte())
            } else {
                dest.writeByte(0x02.toByte()) // java false
            }
        }

        // Perform cleanup
        doc = null
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TWXPdfReaderOptions> = object : Parcelable.Creator<TWXPdfReaderOptions> {
            override fun createFromParcel(`in`: Parcel): TWXPdfReaderOptions {
                return TWXPdfReaderOptions(`in`)
            }

            override fun newArray(size: Int): Array<TWXPdfReaderOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

}
