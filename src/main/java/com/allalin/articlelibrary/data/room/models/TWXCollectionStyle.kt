/*
 * Defines the Room row for the collection_styles table, which holds a collection's column count,
 * swipe and scrollbar flags, paddings, spacings, scroll direction, colors and background image,
 * and can be sent through an Android Parcel. Equality, hashing and toString are written by hand,
 * and all three cover the same fifteen properties. writeToParcel and CREATOR form a matched pair,
 * so they must always change together.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Objects

@Entity(
    tableName = "collection_styles"
)
/**
 * Room uses id as the primary key and takes column names from the property names, except
 * backgroundImage, which is stored in background_image.
 */
data class TWXCollectionStyle(
    @PrimaryKey
    @NonNull
    var id: String,

    var projectId: String?,

    var numberOfColumns: Int,
    var allowSwipingInDetailView: Boolean,
    var showScrollbars: Boolean,
    var paddingTop: Float,
    var paddingRight: Float,
    var paddingBottom: Float,
    var paddingLeft: Float,
    var spacingHorizontal: Int,
    var spacingVertical: Int,
    var scrollDirection: String?,
    var backgroundColor: String?,
    var textColor: String?,
    @ColumnInfo(name = "background_image")
    var backgroundImage: String?,
) : Parcelable {

    /**
     * Builds a style from an id alone, with zero columns, both flags true, zero padding and
     * spacing, and null scroll direction, colors and image.
     */
    constructor(id: String): this(id, "",0, true, true, 0.0f,0.0f,0.0f,0.0f,0,0 ,null, null,null,null )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and every other type, so the cast below cannot throw.
        if (javaClass != other?.javaClass) return false

        other as TWXCollectionStyle

        if (numberOfColumns != other.numberOfColumns) return false
        if (allowSwipingInDetailView != other.allowSwipingInDetailView) return false
        if (showScrollbars != other.showScrollbars) return false
        // Floats are compared with compareTo rather than ==, so two NaN paddings count as equal
        // while 0.0f and -0.0f do not.
        if (paddingTop.compareTo(other.paddingTop) != 0) return false
        if (paddingRight.compareTo(other.paddingRight) != 0) return false
        if (paddingBottom.compareTo(other.paddingBottom) != 0) return false
        if (paddingLeft.compareTo(other.paddingLeft) != 0) return false
        if (spacingHorizontal != other.spacingHorizontal) return false
        if (spacingVertical != other.spacingVertical) return false
        if (id != other.id) return false
        if (projectId != other.projectId) return false
        if (scrollDirection != other.scrollDirection) return false
        if (backgroundColor != other.backgroundColor) return false
        if (textColor != other.textColor) return false
        if (backgroundImage != other.backgroundImage) return false

        return true
    }

    override fun hashCode(): Int {
        // Objects.hash boxes each value, and a boxed Float hashes by bit pattern, which agrees
        // with the compareTo rule in equals.
        return Objects.hash(
            id, projectId, numberOfColumns, allowSwipingInDetailView, showScrollbars, paddingTop, paddingRight,
            paddingBottom, paddingLeft, spacingHorizontal, spacingVertical, scrollDirection, backgroundColor, textColor,
            backgroundImage
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TWXCollectionStyle(id=$id, projectId=$projectId, numberOfColumns=$numberOfColumns, " +
            "allowSwipingInDetailView=$allowSwipingInDetailView, showScrollbars=$showScrollbars, " +
            "paddingTop=$paddingTop, paddingRight=$paddingRight, paddingBottom=$paddingBottom, " +
            "paddingLeft=$paddingLeft, spacingHorizontal=$spacingHorizontal, spacingVertical=$spacingVertical, " +
            "scrollDirection=$scrollDirection, backgroundColor=$backgroundColor, textColor=$textColor, " +
            "backgroundImage=$backgroundImage)"
    }

    /**
     * Fields are written in declaration order and read back by position, so a reordered or added
     * write here shifts every later field unless createFromParcel changes to match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeInt(numberOfColumns)
        // Booleans travel as ints, 1 for true and 0 for false, and the reader treats any nonzero
        // value as true.
        parcel.writeInt(if (allowSwipingInDetailView) 1 else 0)
        parcel.writeInt(if (showScrollbars) 1 else 0)
        parcel.writeFloat(paddingTop)
        parcel.writeFloat(paddingRight)
        parcel.writeFloat(paddingBottom)
        parcel.writeFloat(paddingLeft)
        parcel.writeInt(spacingHorizontal)
        parcel.writeInt(spacingVertical)
        parcel.writeString(scrollDirection)
        parcel.writeString(backgroundColor)
        parcel.writeString(textColor)
        parcel.writeString(backgroundImage)
    }

    companion object CREATOR : Parcelable.Creator<TWXCollectionStyle> {
        override fun createFromParcel(parcel: Parcel): TWXCollectionStyle {
            // A null first string, the id, throws NullPointerException at the !!, while the other
            // strings may stay null.
            return TWXCollectionStyle(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size in which every slot is null.
         */
        override fun newArray(size: Int): Array<TWXCollectionStyle?> {
            return arrayOfNulls(size)
        }
    }
}
