/*
 * Shows a paged table of contents for one collection of a project in a RecyclerView and reports
 * taps on entries to a listener. `updateCollection` runs a Room query through `TWXDatabaseHelper`.
 * The query builds a `Pager` as `LiveData`, and the result is observed on the given lifecycle
 * owner. Each emitted `PagingData` is handed to `submitData` in a main-thread coroutine. The
 * fields `tocLiveData`, `tocObserver` and `submitJob` hold the current subscription so the next
 * call can tear it down. `onBindViewHolder` fills titles from the item's first style and loads the
 * cover with Picasso once the image view is laid out.
 */
package com.allalin.articlelibrary.ui.detail.toc

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.paging.liveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TWXTOCMenuAdapter(
    private val context: Context,
    private val menuItemSelectedListener: MenuItemSelectedListener,
    private val project: TWXProject?
) : PagingDataAdapter<TWXContentItemWithRelation, TWXTOCMenuAdapter.MenuViewHolder>(
    object : DiffUtil.ItemCallback<TWXContentItemWithRelation>() {
        override fun areItemsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            // Identity is the wrapped item's id, and a null `item` on either side throws.
            return oldItem.item!!.id == newItem.item!!.id
        }

        override fun areContentsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            // Contents are judged by id alone, so an entry whose other fields change but whose id
            // stays the same is treated as unchanged and not rebound.
            return oldItem.item!!.id == newItem.item!!.id
        }
    }
) {

    // The four child views are looked up once per inflated cell, and any missing id throws when
    // the holder is created.
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subtitleView: TextView = itemView.findViewById(R.id.menuSubtitleview)!!
        val relLayout: ConstraintLayout = itemView.findViewById(R.id.menuRelativeLayout)!!
        val imageView: TWXTopCropImageView = itemView.findViewById(R.id.menuImage)!!
        val textView: TextView = itemView.findViewById(R.id.menuTextview)!!
    }

    interface MenuItemSelectedListener {
        fun menuItemSelected(contentItem: TWXContentItem)
    }

    // This field, the observer and the job together describe the one active subscription;
    // `updateCollection` replaces all three on each call.
    private var tocLiveData: LiveData<PagingData<TWXContentItemWithRelation>>? = null
    private var tocObserver: Observer<PagingData<TWXContentItemWithRelation>>? = null
    private var submitJob: Job? = null

    // `owner` may be passed as null, but it is dereferenced when the query result arrives, so a
    // null owner fails at that point.
    fun updateCollection(owner: LifecycleOwner?, project: TWXProject, collection: TWXCollection) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<LiveData<PagingData<TWXContentItemWithRelation>>> {
                override fun executeQuery(database: TWXDatabase): LiveData<PagingData<TWXContentItemWithRelation>> {
                    // Pages are loaded 50 rows at a time.
                    val pagingConfig = PagingConfig(50)
                    val dataSourceFactory =
                        database.itemDao()!!.getTocItemsDatasourceFromCollection(project.id, collection.id)!!
                    // Page loads run on the IO dispatcher, and the null initial key starts paging
                    // from the first page.
                    return Pager(pagingConfig, null, dataSourceFactory.asPagingSourceFactory(Dispatchers.IO)).liveData
                }

                override fun onResult(result: Any?) {
                    @Suppress("UNCHECKED_CAST") val result = result as LiveData<PagingData<TWXContentItemWithRelation>>?
                    // Each call replaces the previous observer and submission with new ones on
                    // the owner; a null owner throws.
                    tocObserver?.let { tocLiveData?.removeObserver(it) }
                    // Cancelling here stops a submission from the old source from still feeding
                    // the adapter after the switch.
                    submitJob?.cancel()
                    val observer = Observer<PagingData<TWXContentItemWithRelation>> {
                        // `submitData` suspends for as long as its generation is current, so the
                        // previous job is cancelled before the newest data is submitted.
                        submitJob?.cancel()
                        submitJob = CoroutineScope(Dispatchers.Main).launch {
                            submitData(it!!)
                        }
                    }
                    // The observer follows the owner's lifecycle and only receives data while the
                    // owner is active.
                    result!!.observe(owner!!, observer)
                    tocLiveData = result
                    tocObserver = observer
                }
            }
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(
            LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, viewGroup, false)
        )
    }

    override fun onBindViewHolder(menuViewHolder: MenuViewHolder, position: Int) {
        getItem(position)?.let {
            val contentItem = it.item
            // Only the first style entry is used, and an empty list gives no style; a null
            // `itemStyle` throws.
            val style = if (it.itemStyle!!.isNotEmpty()) it.itemStyle!![0] else null

            // A null item returns before anything is set, so the recycled holder keeps its
            // previous click listener, texts and image.
            if (contentItem == null) {
                return
            }

            menuViewHolder.itemView.setOnClickListener {
                menuItemSelectedListener.menuItemSelected(contentItem)
            }

            // Without a `tocStyle`, the title and subtitle views are left with whatever text they
            // already hold.
            if (style?.tocStyle != null) {
                // Placeholders are first remapped against the item's text library, and the style's
                // title transform is then applied.
                val title = style.transformString(
                    TWXString.remapString(style.tocStyle!!.tocTitleText, contentItem.textLibrary),
                    style.tocStyle!!.tocTitleTextTransform
                )
                menuViewHolder.relLayout.contentDescription = "item: $title"
                menuViewHolder.textView.text = title
                menuViewHolder.subtitleView.text = style.transformString(
                    TWXString.remapString(style.tocStyle!!.tocSubtitleText, contentItem.textLibrary),
                    style.tocStyle!!.tocSubtitleTextTransform
                )
            }

            // Posting defers the work until after layout, so the URL is built from the view's
            // measured width and height rather than the zeros it may have at bind time.
            menuViewHolder.imageView.post {
                // The URL is built here for the emptiness check and rebuilt below with the same
                // arguments; a null project skips image loading.
                if (project != null && !TextUtils.isEmpty(
                        contentItem.getCoverImageUrl(
                            !project.offlineMode,
                            menuViewHolder.imageView.width,
                            menuViewHolder.imageView.height
                        )
                    )
                ) {
                    contentItem.getCoverImageUrl(
                        !project.offlineMode,
                        menuViewHolder.imageView.width,
                        menuViewHolder.imageView.height
                    )!!.let {
                        // Remote URLs are loaded directly, anything else as a local file path
                        if (it.startsWith("http") || it.startsWith("https")) {
                            // `fit()` waits for the view's size, and `centerInside()` scales the
                            // image to fit within the bounds without cropping.
                            Picasso.get().load(it).fit().centerInside().into(menuViewHolder.imageView)
                        } else {
                            Picasso.get().load(File(it)).fit().centerInside().into(menuViewHolder.imageView)
                        }
                    }
                }
            }
        }
    }
}
