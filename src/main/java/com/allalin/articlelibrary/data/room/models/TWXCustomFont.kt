/*
 * Describes a font as a Room row in the fonts table and as a Parcelable. Its file path is built
 * from the fonts directory, the id and the fontType extension, and both Typeface loading and the
 * existence check go through that one path.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXFontKit

@Entity(
    tableName = "fonts"
)
data class TWXCustomFont(
    @PrimaryKey
    @NonNull
    var id: String,

    var fontType: String?,
    var checksum: String?,

    var projectId: String?
) : Parcelable {

    /**
     * Creates a font known only by id, with type, checksum and project left null.
     */
    constructor(id: String) : this(id, null,null,null)

    /**
     * For id abc and fontType ttf, the result is the fonts directory followed by /abc.ttf. A null
     * context throws at the !! before any path is built.
     */
    fun getFontPath(context: Context?): String {
        return "${TWXFileKit.fontsPath(context!!)}/${id}.${fontType}"
    }

    fun getTypeface(context: Context?): Typeface? {
        return TWXFontKit.getFontFromPath(getFontPath(context))
    }

    fun isDownloaded(context: Context?): Boolean {
        return TWXFileKit.fileExists(getFontPath(context))
    }

    /**
     * Combines the same four fields that equals compares, multiplying by 31 at each step, with
     * null fields adding 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (fontType?.hashCode() ?: 0)
        result = 31 * result + (checksum?.hashCode() ?: 0)
        result = 31 * result + (projectId?.hashCode() ?: 0)
        return result
    }

    // Two fonts are equal when all four fields match.
    override fun equals(other: Any?): Boolean = this === other || (other is TWXCustomFont && id == other.id &&
            fontType == other.fontType && checksum == other.checksum && projectId == other.projectId)


    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TWXCustomFont(id=$id, fontType=$fontType, checksum=$checksum, projectId=$projectId)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fontType)
        parcel.writeString(checksum)
        parcel.writeString(projectId)
    }

    companion object CREATOR : Parcelable.Creator<TWXCustomFont> {
        override fun createFromParcel(parcel: Parcel): TWXCustomFont {
            // Reads the fields in the order writeToParcel wrote them, and a null id throws
            // NullPointerException.
            return TWXCustomFont(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<TWXCustomFont?> {
            return arrayOfNulls(size)
        }
    }

}
