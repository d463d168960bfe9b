/*
 * Defines the Room row for the durations table, which holds a project id, title, summary and
 * product identifier, and can also be sent through a Parcel. Equality, hashing and toString each
 * cover all five properties, and the parcel carries them as five strings in declaration order.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "durations",
)
data class TWXDuration (
    @PrimaryKey
    @NonNull
    var id: String,

    var projectId: String?,

    var title: String?,
    var summary: String?,
    var productIdentifier: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is-check rejects null and smart-casts other, so its fields can be read without an
        // explicit cast.
        if (other !is TWXDuration) return false

        if (id != other.id) return false
        if (projectId != other.projectId) return false
        if (title != other.title) return false
        if (summary != other.summary) return false
        if (productIdentifier != other.productIdentifier) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0, over
        // the same fields equals compares.
        var result = id.hashCode()
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + (productIdentifier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TWXDuration(id=$id, projectId=$projectId, title=$title, summary=$summary, productIdentifier=$productIdentifier)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(productIdentifier)
    }

    companion object CREATOR : Parcelable.Creator<TWXDuration> {
        override fun createFromParcel(parcel: Parcel): TWXDuration {
            // Reads by position in the order writeToParcel wrote, so a null id in the parcel
            // throws NullPointerException.
            return TWXDuration(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TWXDuration?> {
            return arrayOfNulls(size)
        }
    }

}
