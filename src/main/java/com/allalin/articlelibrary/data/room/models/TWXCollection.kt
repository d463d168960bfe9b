/*
 * Row of the Room "collections" table that can also travel between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor share one field order and one
 * encoding: Booleans become 1/0 ints, and nullable Booleans and Ints get a presence flag first.
 * inapbStatusActive is neither stored by Room nor written to the parcel, so a copy read from a
 * parcel has its default of false. isPurchased decides access from isFree, then the in-app
 * purchase kit, then saved preferences.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit

@Entity(tableName = "collections")
data class TWXCollection(
    @PrimaryKey
    var id: String,
    var collectionStyleId: String?,
    var projectId: String?,
    var name: String?,
    var title: String?,
    var isFree: Boolean?,
    var isMostRecent: Boolean,
    var isRoot: Boolean,
    var requiresEntitlements: Boolean,
    var productIdentifier: String?,
    var sortMode: String?,
    var openCollectionAs: String?,
    var previousOpenCollectionAs: String?,
    var sortOrder: Long,
    var purchaseTitle: String?,
    var purchaseInfo: String?,
    var isOffline: Boolean,
    var isAtomic: Boolean,
    var publishedOn: Int?,
    var createdOn: Int?,
    var isHamburgerMenu: Boolean

) : Parcelable {

    /**
     * Whether the store reports the collection's in-app purchase as active; such a collection
     * shows no price. Sent by the platform, not stored.
     */
    @Ignore
    var inapbStatusActive: Boolean? = false

    /**
     * Creates a collection from its key alone; every nullable field is null, every Boolean false
     * and sortOrder 0L.
     */
    constructor(id: String) : this(id, null, null, null, null, null, false, false, false, null, null, null, null, 0L, null, null, false, false, null, null, false)

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which is where Android looks for a
        // Parcelable's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<TWXCollection> = object : Parcelable.Creator<TWXCollection> {
            override fun createFromParcel(parcel: Parcel) = TWXCollection(parcel)
            override fun newArray(size: Int): Array<TWXCollection?> = arrayOfNulls(size)
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; if one side changes alone,
     * every later field is read from the wrong position. id is asserted non-null because it is the
     * primary key.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        collectionStyleId = parcel.readString(),
        projectId = parcel.readString(),
        name = parcel.readString(),
        title = parcel.readString(),
        // Nullable values are preceded by a presence flag (0 = null)
        isFree = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        isMostRecent = parcel.readInt() != 0,
        isRoot = parcel.readInt() != 0,
        requiresEntitlements = parcel.readInt() != 0,
        productIdentifier = parcel.readString(),
        sortMode = parcel.readString(),
        openCollectionAs = parcel.readString(),
        previousOpenCollectionAs = parcel.readString(),
        sortOrder = parcel.readLong(),
        purchaseTitle = parcel.readString(),
        purchaseInfo = parcel.readString(),
        isOffline = parcel.readInt() != 0,
        isAtomic = parcel.readInt() != 0,
        publishedOn = if (parcel.readInt() == 0) null else parcel.readInt(),
        createdOn = if (parcel.readInt() == 0) null else parcel.readInt(),
        isHamburgerMenu = parcel.readInt() != 0
    )

    /**
     * No file descriptors or other special objects are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(collectionStyleId)
        parcel.writeString(projectId)
        parcel.writeString(name)
        parcel.writeString(title)
        // isFree takes two ints when set and one when null: true gives 1,1, false gives 1,0 and
        // null gives 0.
        if (isFree == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isFree!!) 1 else 0)
        }
        parcel.writeInt(if (isMostRecent) 1 else 0)
        parcel.writeInt(if (isRoot) 1 else 0)
        parcel.writeInt(if (requiresEntitlements) 1 else 0)
        parcel.writeString(productIdentifier)
        parcel.writeString(sortMode)
        parcel.writeString(openCollectionAs)
        parcel.writeString(previousOpenCollectionAs)
        // Written as a long to match readLong on the reading side.
        parcel.writeLong(sortOrder)
        parcel.writeString(purchaseTitle)
        parcel.writeString(purchaseInfo)
        parcel.writeInt(if (isOffline) 1 else 0)
        parcel.writeInt(if (isAtomic) 1 else 0)
        // For example, publishedOn = 42 is written as 1 then 42, while null is written as a single
        // 0.
        if (publishedOn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(publishedOn!!)
        }
        if (createdOn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(createdOn!!)
        }
        parcel.writeInt(if (isHamburgerMenu) 1 else 0)
    }

    /**
     * A collection with isFree true counts as purchased without any further checks. Otherwise
     * productIdentifier must be non-null. Because of ||, preferences are read only when the kit
     * reports the product as not purchased, and only then must context be non-null.
     */
    fun isPurchased(context: Context?): Boolean {
        if (isFree != null && isFree!!) {
            return true
        }

        return TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!) || TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!)
    }
}
