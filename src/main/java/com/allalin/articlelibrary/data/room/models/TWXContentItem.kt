/*
 * Defines one content item, which is both a Room row in the content_items table and an object that
 * can be parceled or serialized. The on-disk location is built in localFolder: the file kit root,
 * then the target id, then a version folder. When targetContentItemId names another stored item, a
 * blocking database lookup supplies that item's id and version. localPath, zipPath,
 * localFolderPath, validationErrors, clearDiskCache and updateDiskUsage all build on that cached
 * folder, so they inherit its rule that it must not run on the main thread. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, and equals and hashCode compare only a
 * shared subset of fields.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.UUID

/**
 * The id is the primary key and is never generated, so callers must supply a unique one. The
 * indexed columns are the ones the DAO queries filter on. textLibrary and imageLibrary read the
 * JSON keys "text" and "image" through Gson. Room can only store them, and the Date column,
 * through type converters.
 */
@Entity(tableName = "content_items")
data class TWXContentItem(
    @PrimaryKey(autoGenerate = false)
    var id: String,
    @ColumnInfo(name = "projectId", index = true)
    var projectId: String?,
    @ColumnInfo(name = "collectionId", index = true)
    var collectionId: String?,
    @ColumnInfo(name = "cellStyleId")
    var cellStyleId: String?,
    @ColumnInfo(name = "targetContentItemId")
    var targetContentItemId: String?,
    @ColumnInfo(name = "targetCollectionId", index = true)
    var targetCollectionId: String?,
    @ColumnInfo(name = "name")
    var name: String?,
    @ColumnInfo(name = "title")
    var title: String?,
    @ColumnInfo(name = "articleUrl")
    var articleUrl: String?,
    @ColumnInfo(name = "sharingText")
    var sharingText: String?,
    @ColumnInfo(name = "isFree")
    var isFree: Boolean,
    @ColumnInfo(name = "isMostRecent")
    var isMostRecent: Boolean,
    @ColumnInfo(name = "productIdentifier", index = true)
    var productIdentifier: String?,
    @ColumnInfo(name = "contentSize")
    var contentSize: Long,
    @ColumnInfo(name = "contentVersion")
    var contentVersion: Long,
    @ColumnInfo(name = "lastVisit", index = true)
    var lastVisit: Date?,
    @ColumnInfo(name = "showInToc")
    var showInToc: Boolean,
    @ColumnInfo(name = "showInBrowse")
    var showInBrowse: Boolean,
    @ColumnInfo(name = "showInDetail")
    var showInDetail: Boolean,
    @ColumnInfo(name = "hasContent")
    var hasContent: Boolean,
    @ColumnInfo(name = "contentData")
    var contentData: String?,
    @ColumnInfo(name = "contentUrlString")
    var contentUrlString: String?,
    @ColumnInfo(name = "contentType",index = true)
    var contentType: String?,
    @ColumnInfo(name = "contentTemplate")
    var contentTemplate: String?,
    @ColumnInfo(name = "textLibrary")
    @SerializedName("text")
    var textLibrary : MutableMap<String, String>?,
    @ColumnInfo(name = "imageLibrary")
    @SerializedName("image")
    var imageLibrary : MutableMap<String, String>?,
    @ColumnInfo(name = "diskUsage")
    var diskUsage: Long,
    @ColumnInfo(name = "sortOrder")
    var sortOrder: Long,
    @ColumnInfo(name = "purchaseTitle")
    var purchaseTitle: String?,
    @ColumnInfo(name = "purchaseInfo")
    var purchaseInfo: String?,
    @ColumnInfo(name = "publishedOn")
    var publishedOn:  Int?
) : Parcelable, Serializable {

    // Caches the result of localFolder(context). It is @Ignore, so Room does not store it, and it
    // is neither parceled nor compared. Once it is set, later changes to contentVersion or
    // targetContentItemId no longer move the folder for this instance.
    @Ignore
    private var localFolder: String? = null

    // Caches a temp path that ends in a random UUID, so that repeated calls on one instance agree.
    // A new instance, including one rebuilt from a Parcel, gets a different path.
    @Ignore
    private var localTempPath: String? = null

    // Android finds a Parcelable's creator through a static field named CREATOR, which @JvmField
    // provides.
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TWXContentItem> {
            // The two map casts below cannot be checked at runtime. This is sound only because
            // writeToParcel writes keys and values from non-null String maps.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): TWXContentItem {
                // Fields are read in exactly the order writeToParcel writes them. The id is
                // asserted non-null, so a parcel with a null first string throws here.
                val id = parcel.readString()!!
                val projectId = parcel.readString()
                val collectionId = parcel.readString()
                val cellStyleId = parcel.readString()
                val targetContentItemId = parcel.readString()
                val targetCollectionId = parcel.readString()
                val name = parcel.readString()
                val title = parcel.readString()
                val articleUrl = parcel.readString()
                val sharingText = parcel.readString()
                // Booleans travel as ints, and any non-zero value reads as true.
                val isFree = parcel.readInt() != 0
                val isMostRecent = parcel.readInt() != 0
                val productIdentifier = parcel.readString()
                val contentSize = parcel.readLong()
                val contentVersion = parcel.readLong()
                // A null lastVisit was written through writeSerializable and comes back as null
                // here.
                val lastVisit = parcel.readSerializable() as Date?
                val showInToc = parcel.readInt() != 0
                val showInBrowse = parcel.readInt() != 0
                val showInDetail = parcel.readInt() != 0
                val hasContent = parcel.readInt() != 0
                val contentData = parcel.readString()
                val contentUrlString = parcel.readString()
                val contentType = parcel.readString()
                val contentTemplate = parcel.readString()

                // Layout: a presence flag (0 means null), then the entry count, then key and value
                // strings in turn. For example, {"a":"x"} arrives as 1, 1, "a", "x". A
                // LinkedHashMap keeps the sender's entry order.
                val textLibrary: MutableMap<String, String>? = if(parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val result = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        val key = parcel.readString()
                        val entry = parcel.readString()
                        result[key] = entry
                    }
                    result as MutableMap<String, String>
                }

                val imageLibrary: MutableMap<String, String>? = if(parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val result = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        val key = parcel.readString()
                        val entry = parcel.readString()
                        result[key] = entry
                    }
                    result as MutableMap<String, String>
                }

                val diskUsage = parcel.readLong()
                val sortOrder = parcel.readLong()
                val purchaseTitle = parcel.readString()
                val purchaseInfo = parcel.readString()
                // The flag is read first and the value only when the flag is non-zero, which
                // mirrors the two writeInt calls in writeToParcel.
                val publishedOn = if(parcel.readInt() == 0) null else parcel.readInt()

                // The new instance starts with empty path caches, so its folder and temp path are
                // computed afresh on first use.
                return TWXContentItem(
                    id,
                    projectId,
                    collectionId,
                    cellStyleId,
                    targetContentItemId,
                    targetCollectionId,
                    name,
                    title,
                    articleUrl,
                    sharingText,
                    isFree,
                    isMostRecent,
                    productIdentifier,
                    contentSize,
                    contentVersion,
                    lastVisit,
                    showInToc,
                    showInBrowse,
                    showInDetail,
                    hasContent,
                    contentData,
                    contentUrlString,
                    contentType,
                    contentTemplate,
                    textLibrary,
                    imageLibrary,
                    diskUsage,
                    sortOrder,
                    purchaseTitle,
                    purchaseInfo,
                    publishedOn
                )
            }

            override fun newArray(size: Int): Array<TWXContentItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Builds an item from an id alone. isFree, showInToc, showInBrowse and hasContent default to
    // true, while isMostRecent and showInDetail default to false. All numbers default to 0 and
    // everything else to null. Because isFree is true, isPurchased returns true for such an item.
    constructor(id: String) : this(
        id,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        true,
        false,
        null,
        0L,
        0L,
        null,
        true,
        true,
        false,
        true,
        null,
        null,
        null,
        null,
        null,
        null,
        0L,
        0L,
        null,
        null,
        null
    )

    // Returns root/targetId/vVersion. With root "/r" and targetContentItemId "B", where the stored
    // item B has contentVersion 3, the result is "/r/B/v3". If B is not in the database, the
    // target id stays "B" and this item's own contentVersion is used instead.
    fun localFolder(context: Context): String {

        // The check runs before the cache is read, so even a cached call throws on the main
        // thread. Every path helper built on this method throws there too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!")
        }

        if (null == localFolder) {
            val localPath = TWXFileKit.localPath(context)
            var targetId = getTargetId()
            var version = contentVersion

            // The database, its DAO and the looked-up id are all asserted non-null, so a missing
            // database throws instead of falling back.
            if (null != targetContentItemId && targetContentItemId?.isNotEmpty()!!) {
                val database = TWXDatabaseHelper.getDatabase(context)
                val contentItem = database!!.itemDao()!!.getById(targetContentItemId!!)
                if(null != contentItem){
                    targetId = contentItem.id
                    version = contentItem.contentVersion
                }
            }

            // The result is stored only on the first call and reused afterwards.
            this.localFolder = "$localPath/$targetId/v$version"
        }
        return localFolder!!;
    }

    // Joins a relative name with "/". With the folder above, "index.json" becomes
    // "/r/B/v3/index.json".
    fun localFolderPath(path: String, context: Context): String {
        return "${localFolder(context)}/$path"
    }

    // pdf, image and movie items point at a single fixed file name inside the folder. Any other
    // type, including a null one, returns the folder itself.
    fun localPath(context: Context): String {
        var path = localFolder(context)
        when (this.contentType ?: "") {
            "pdf" -> path += "/content.pdf"
            "image" -> path += "/content.jpg"
            "movie" -> path += "/movie.mp4"
        }
        return path
    }

    // Uses getTargetId directly, with no database lookup, no version folder and no main-thread
    // check. The context is dereferenced only on the first call, so a null context throws only
    // when nothing is cached yet.
    fun localTempPath(context: Context?): String {
        if(null == localTempPath){
            this.localTempPath = TWXFileKit.localPath(context!!) + "/" + getTargetId() + "/" + UUID.randomUUID()
        }
        return this.localTempPath!!
    }

    // For single-file types this is the content file itself. Every other type gets ".zip" appended
    // to the folder path, so "/r/B/v3" becomes "/r/B/v3.zip".
    fun zipPath(context: Context): String {
        val contentType = this.contentType ?: ""
        val path = localPath(context)
        return when (contentType) {
            "pdf" -> path
            "image" -> path
            "movie" -> path
            else -> "$path.zip"
        }
    }

    // Unlike localFolder, this method repeats the target lookup on every call and caches nothing.
    // The default path therefore reflects the current versions, but pdf and movie go through
    // localPath, which may return a cached folder.
    fun localURL(context: Context?): String? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!")
        }

        var returnPath: String? = null
        var path: String? = null
        val contentType = contentType ?: ""
        var targetId = getTargetId()
        var version = contentVersion

        // Resolves the target item as localFolder does: the stored item's id and contentVersion
        // replace the defaults when it is found.
        if (null != targetContentItemId && targetContentItemId?.isNotEmpty()!!) {
            val currentTargetId = this.targetContentItemId
            if (null != currentTargetId && currentTargetId.isNotEmpty()) {
                val database = TWXDatabaseHelper.getDatabase(context)
                val contentItem = database!!.itemDao()!!.getById(targetContentItemId!!)
                if(null != contentItem){
                    targetId = contentItem.id
                    version = contentItem.contentVersion
                }
            }
        }

        // This is the default for every type not overridden below, including image, article and a
        // null type. The context is asserted non-null here.
        path = "${TWXFileKit.localPath(context!!)}/$targetId/v$version/index.html"

        if (contentType == "pdf" || contentType == "movie") {
            path = localPath(context)
        }

        // For webviewer and online-article, the address is taken from contentData as it stands,
        // and it may be null.
        if (contentType == "webviewer") {
            path = this.contentData
        }

        if (contentType == "online-article") {
            path = this.contentData
        }

        returnPath = path

        return returnPath
    }

    // True only for pdf, article, indesign-article, image and embedded-webviewer. Movie,
    // webviewer, online-article, placeholder and a null type all give false.
    fun isPackaged(): Boolean {
        val contentType: String? = this.contentType;
        return (contentType == "pdf" || (contentType == "article") || (contentType == "indesign-article") || (contentType == "image") || (this.contentType == "embedded-webviewer"));
    }

    fun isDownloaded(context: Context): Boolean {

        // A preview publication is already on the device, in the folder that its article URL names.
        if (TWXPreferences.isTwixlPreviewPublication(context)) return TWXFileKit.hasFiles(articleUrl)

        // The path must exist first. For the listed types TWXFileKit.hasFiles(path) must also
        // hold, while any other type counts as downloaded once the path exists.
        val path = this.localPath(context)
        val contentType = this.contentType
        if (!TWXFileKit.fileExists(path)) {
            return false
        }

        when (contentType) {
            "article" -> return TWXFileKit.hasFiles(path)
            "pdf" -> return TWXFileKit.hasFiles(path)
            "image" -> return TWXFileKit.hasFiles(path)
            "movie" -> return TWXFileKit.hasFiles(path)
            "indesign-article" -> return TWXFileKit.hasFiles(path)
            "embedded-webviewer" -> return TWXFileKit.hasFiles(path)
        }

        return true
    }

    // An item that is its own target can always be deleted. One that points at another target may
    // only go when no item of an offline collection references that target (its own collection is
    // no longer offline then), so shared content stays on disk while others still use it.
    fun mayBeDeleted(database: TWXDatabase): Boolean {
        if (this.getTargetId() == this.id) {
            return true
        }
        // The count is asserted non-null, and any positive count keeps the content.
        val count = database.itemDao()!!.getByCountOfTarget(this.getTargetId())!!
        return count == 0
    }

    // Checks run in a fixed order: the free flag, then the purchases kit, then the stored
    // registrations. A non-free item with a null productIdentifier throws at the second check, and
    // the context is dereferenced only when the first two checks fail.
    fun isPurchased(context: Context?): Boolean {
        if (this.isFree) {
            return true
        }

        if (TWXInAppPurchasesKit.productIdentiferIsPurchased(this.productIdentifier!!)) {
            return true
        }

        if (TWXPreferences.isRegisteredAsPurchase(this.productIdentifier, context!!)) {
            return true
        }

        return false
    }

    // Deletes the parent of the version folder, which is the whole target-id folder with every
    // version in it, then recreates the current version folder empty. For example, "/r/B/v3" leads
    // to "/r/B" being removed and "/r/B/v3" being created again. Other items that share target B
    // lose their files too.
    fun clearDiskCache(context: Context) {
        TWXFileKit.deleteItem(File(this.localFolder(context)).parent)
        TWXFileKit.createDirectory(this.localFolder(context))
    }

    // Changes only the in-memory field. A DAO update is needed to store the new value.
    fun updateDiskUsage(context: Context) {
        this.diskUsage = TWXFileKit.fileSize(localFolder(context))
    }

    // Runs only when contentTemplate is non-empty. index.json is checked before index.html, and
    // the first missing file decides the message. Null means no error was found.
    fun validationErrors(context: Context): String? {
        val indexJsonPath = this.localFolderPath("index.json", context)
        val indexHtmlPath = this.localFolderPath("index.html", context)
        val template = this.contentTemplate ?: ""

        if (template.isNotEmpty()) {
            if (!TWXFileKit.fileExists(indexJsonPath)) {
                return "Failed to determine template"
            }
            if (!TWXFileKit.fileExists(indexHtmlPath)) {
                return "Failed to render template"
            }
        }

        return null
    }

    // An empty targetContentItemId counts as absent and falls back to the item's own id.
    fun getTargetId(): String {
        if (this.targetContentItemId?.isNotEmpty() == true) {
            return this.targetContentItemId!!
        }
        return this.id
    }

    // False for placeholder, webviewer and embedded-webviewer. A null contentType counts as "", so
    // such an item is highlightable.
    fun isHighlightable(): Boolean {
        val contentType = this.contentType ?: ""
        return !(contentType == "placeholder" || contentType == "webviewer" || contentType == "embedded-webviewer")
    }

    // Asserts that imageLibrary is non-null, so this throws on an item without one, whereas
    // getImage returns null in that case.
    fun hasImage(placeholder: String?): Boolean {
        return this.imageLibrary!!.containsKey(placeholder)
    }

    // Looks up the stored URL for the placeholder key and rebuilds it through Uri. When include is
    // set, it appends a size parameter equal to the larger of width and height, so 300 by 500 adds
    // size=500, after any query the URL already has.
    fun getImage(placeholder: String?, include: Boolean, width: Int, height: Int): String? {
        val jsonPath: String? = this.imageLibrary?.get(placeholder)

        if(null != jsonPath){

            val uri = Uri.parse(jsonPath)
            val builder:Uri.Builder = uri.buildUpon()

            if(include){
                val size = if(width > height) width else height
                builder.appendQueryParameter("size", "$size")
            }

            return builder.build().toString()
        }

        return null
    }

    // Reads the "cover" entry and returns null, rather than throwing, when imageLibrary is
    // missing.
    fun getCoverImageUrl(include: Boolean, width: Int, height: Int): String? {
        return if(imageLibrary!=null) getImage("cover", include, width, height) else null
    }

    // Compares only a subset of fields: flags other than isFree, sizes, contentVersion, diskUsage,
    // contentData and publishedOn are left out, so two items that differ only there are equal.
    override fun equals(other: Any?): Boolean {
        // This override replaces the data class's generated equals, so sets, maps and comparisons
        // of copy() results use this subset.
        return other is TWXContentItem &&
                sortOrder == other.sortOrder &&
                isFree == other.isFree &&
                id == other.id &&
                projectId == other.projectId &&
                collectionId == other.collectionId &&
                cellStyleId == other.cellStyleId &&
                targetContentItemId == other.targetContentItemId &&
                targetCollectionId == other.targetCollectionId &&
                name == other.name &&
                title == other.title &&
                articleUrl == other.articleUrl &&
                sharingText == other.sharingText &&
                productIdentifier == other.productIdentifier &&
                lastVisit == other.lastVisit &&
                contentUrlString == other.contentUrlString &&
                contentType == other.contentType &&
                contentTemplate == other.contentTemplate &&
                purchaseTitle == other.purchaseTitle &&
                purchaseInfo == other.purchaseInfo &&
                textLibrary == other.textLibrary &&
                imageLibrary == other.imageLibrary
    }

    // Hashes the fields that equals compares, so equal items hash alike.
    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 mix. Hashing a field that equals ignores would let equal
        // items hash differently, so both methods must change together.
        var result = id.hashCode()
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + (collectionId?.hashCode() ?: 0)
        result = 31 * result + (cellStyleId?.hashCode() ?: 0)
        result = 31 * result + (targetContentItemId?.hashCode() ?: 0)
        result = 31 * result + (targetCollectionId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (articleUrl?.hashCode() ?: 0)
        result = 31 * result + (sharingText?.hashCode() ?: 0)
        result = 31 * result + isFree.hashCode()
        result = 31 * result + (productIdentifier?.hashCode() ?: 0)
        result = 31 * result + (lastVisit?.hashCode() ?: 0)
        result = 31 * result + (contentUrlString?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (contentTemplate?.hashCode() ?: 0)
        result = 31 * result + (textLibrary?.hashCode() ?: 0)
        result = 31 * result + (imageLibrary?.hashCode() ?: 0)
        result = 31 * result + sortOrder.hashCode()
        result = 31 * result + (purchaseTitle?.hashCode() ?: 0)
        result = 31 * result + (purchaseInfo?.hashCode() ?: 0)
        return result
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    // Prints all 31 constructor fields, including full contentData and both maps, but not the
    // cached paths.
    override fun toString(): String {
        return buildString {
            append("TWXContentItem(id=").append(id)
            append(", projectId=").append(projectId)
            append(", collectionId=").append(collectionId)
            append(", cellStyleId=").append(cellStyleId)
            append(", targetContentItemId=").append(targetContentItemId)
            append(", targetCollectionId=").append(targetCollectionId)
            append(", name=").append(name)
            append(", title=").append(title)
            append(", articleUrl=").append(articleUrl)
            append(", sharingText=").append(sharingText)
            append(", isFree=").append(isFree)
            append(", isMostRecent=").append(isMostRecent)
            append(", productIdentifier=").append(productIdentifier)
            append(", contentSize=").append(contentSize)
            append(", contentVersion=").append(contentVersion)
            append(", lastVisit=").append(lastVisit)
            append(", showInToc=").append(showInToc)
            append(", showInBrowse=").append(showInBrowse)
            append(", showInDetail=").append(showInDetail)
            append(", hasContent=").append(hasContent)
            append(", contentData=").append(contentData)
            append(", contentUrlString=").append(contentUrlString)
            append(", contentType=").append(contentType)
            append(", contentTemplate=").append(contentTemplate)
            append(", textLibrary=").append(textLibrary)
            append(", imageLibrary=").append(imageLibrary)
            append(", diskUsage=").append(diskUsage)
            append(", sortOrder=").append(sortOrder)
            append(", purchaseTitle=").append(purchaseTitle)
            append(", purchaseInfo=").append(purchaseInfo)
            append(", publishedOn=").append(publishedOn)
            append(')')
        }
    }

    // Any new field must be written here and read in CREATOR at the same position, or every later
    // field is read as the wrong type. The path caches are not written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeString(collectionId)
        parcel.writeString(cellStyleId)
        parcel.writeString(targetContentItemId)
        parcel.writeString(targetCollectionId)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(articleUrl)
        parcel.writeString(sharingText)
        // Booleans are written as 1 or 0, matching the non-zero test on the reading side.
        parcel.writeInt(if (isFree) 1 else 0)
        parcel.writeInt(if (isMostRecent) 1 else 0)
        parcel.writeString(productIdentifier)
        parcel.writeLong(contentSize)
        parcel.writeLong(contentVersion)
        // Dates are written with writeSerializable, which also accepts null.
        parcel.writeSerializable(lastVisit)
        parcel.writeInt(if (showInToc) 1 else 0)
        parcel.writeInt(if (showInBrowse) 1 else 0)
        parcel.writeInt(if (showInDetail) 1 else 0)
        parcel.writeInt(if (hasContent) 1 else 0)
        parcel.writeString(contentData)
        parcel.writeString(contentUrlString)
        parcel.writeString(contentType)
        parcel.writeString(contentTemplate)

        // Writes a presence flag, then the entry count, then each key and value in iteration
        // order. The reader relies on the count to know how many pairs follow.
        if(this.textLibrary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.textLibrary!!.size)
            for ((k, v) in this.textLibrary!!) {
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }

        if(this.imageLibrary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.imageLibrary!!.size)
            for ((k, v) in this.imageLibrary!!) {
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }

        parcel.writeLong(diskUsage)
        parcel.writeLong(sortOrder)
        parcel.writeString(purchaseTitle)
        parcel.writeString(purchaseInfo)

        // Writes 0 alone for null, or 1 followed by the value. An Int has no null form in a
        // Parcel, so the flag is needed.
        if(this.publishedOn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.publishedOn!!)
        }
    }
}
