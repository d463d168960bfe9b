/*
 * Feeds one page's elements into a RecyclerView, mapping each element to a view holder type,
 * building that holder (or an error holder when construction throws) and binding it. Holders are
 * tracked only while attached to the window, and that list is what every lifecycle fan-out
 * reaches: pause, reset, resume, rescale, playback and destroy. A nested checker receives
 * image-load callbacks from background, multistate and scrollable holders and tells each attached
 * holder once that its background is ready. On the first global layout after attachment, the
 * adapter resumes its holders if a background already finished for this adapter's tag, then clears
 * the per-holder flags. Holder lookups by id search the attached holders and recurse into nested
 * scrollable and multistate adapters.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder
import com.allalin.pageslibrary.viewholders.error.TWXErrorViewHolder
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.viewholders.pdf.TWXPdfViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import java.util.UUID

/**
 * The two constructors differ only in pageNumber, which the shorter one leaves at 0, and in
 * eventAnalyticEventListener, which the shorter one leaves null until the first onCreateViewHolder
 * copies it in.
 */
class TWXArticleRecyclerPageAdapter :
    RecyclerView.Adapter<TWXBaseArticleViewHolder<*, *>>, IPageViewAdapter {

    private val context: Context
    private var pageNumber: Int = 0
    private var mediaHolder: TWXMediaHolder
    /**
     * Same list object as mediaHolder.elements; refreshPage replaces it together with mediaHolder,
     * and RecyclerView positions index straight into it.
     */
    private var elements: List<TWXTwixlElement> = mutableListOf()
    val listener:AdapterListener
    private val onAnalyticEventListener: TWXCallbackAnalyticEvent
    private val twxWebViewListener: TWXWebViewListener
    private val fileContentRepositoryName: String
    private val fileFontRepositoryName: String
    /**
     * Null only after the shorter constructor and only until onCreateViewHolder fills it, which is
     * what lets the holder factories use !! on it.
     */
    private var eventAnalyticEventListener:TWXCallbackAnalyticEvent? = null
    /**
     * Holders currently attached to the window, in attach order; filled in onViewAttachedToWindow
     * and emptied on detach, and the only holders that lifecycle calls, background notices and id
     * lookups reach.
     */
    private var holders: MutableList<TWXBaseArticleViewHolder<*, *>> = mutableListOf()
    private var recyclerView: RecyclerView? = null
    /**
     * Set to a fresh random UUID string in each constructor; the checker records it as successTag
     * on its first load callback, and the layout callback compares against it.
     */
    var tag:Any? = null

    private var checker: BackgroundLoaderChecker = BackgroundLoaderChecker(this)
    interface AdapterListener : TWXButtonViewHolder.Listener,
        TWXBackgroundViewHolder.Listener,
        TWXMovieViewHolder.MovieViewHolderListener,
        TWXMultistateViewHolder.Listener,
        TWXWebViewHolder.Listener,
        TWXImageSequenceViewHolder.Listener,
        TWXTumbnailHolder.Listener,
        TWXPdfViewHolder.Listener{

        fun onArticlePageException(e: Exception?)
        fun isPageVisible(pageNumber: Int) : Boolean
    }
    private interface RecyclerViewReadyCallback {
        fun onLayoutReady()
    }
    /**
     * Runs once per attachment, from the one-shot global layout listener. If a background load has
     * already reported success or failure for this adapter's tag (matched ignoring case), the
     * holders are resumed. Either way, every per-holder flag is then set to false so the next load
     * callback notifies every holder again.
     */
    private val recyclerViewReadyCallback = object : RecyclerViewReadyCallback {
        override fun onLayoutReady() {
            if(tag.toString().equals(checker.successTag, true)) onResume()
            checker.setHolderStatus(false)
        }
    }

    fun getElements():List<TWXTwixlElement>{
        return this.elements
    }

    fun getPageNumber():Int{
        return this.pageNumber
    }

    fun getMediaHolder(): TWXMediaHolder {
        return mediaHolder
    }

    // Notifies every attached holder once per load that its background has been loaded
    private class BackgroundLoaderChecker(val adapter:TWXArticleRecyclerPageAdapter): Callback, OnBackgroundedLoadedListener {
        override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {}

        companion object {
            /**
             * Kept in a companion object, so this map is shared by every checker of every adapter;
             * keys are holder objects, and true means that holder has already been told its
             * background is loaded.
             */
            private var holderStatus: MutableMap<Any, Boolean> = HashMap()
        }
        var successTag: String? = null
            private set
        var backgroundedLoadedListener: OnBackgroundedLoadedListener ?= null
        
        /**
         * Records the tag on the first call only, informs the optional external listener, then
         * calls onBackgroundIsLoaded on each attached holder whose flag is missing or false.
         * Example: with holders A (true) and B (absent), only B is notified and flagged; a second
         * callback notifies nobody until the flags are cleared.
         */
        override fun onSuccess() {
            if(successTag == null) successTag = adapter.tag.toString()
            backgroundedLoadedListener?.onBackgroundLoaded(adapter)
            adapter.holders.forEach{
                holder ->
                if(holderStatus[holder] == null || !holderStatus[holder]!!) {
                    holder.onBackgroundIsLoaded()
                    holderStatus[holder] = true
                }
            }
        }

        /**
         * A failed load is handled exactly like a successful one, so holders are notified the same
         * way whether or not the image loaded.
         */
        override fun onError(e: Exception?) {
            onSuccess()
        }

        fun setHolderStatus(status: Boolean) {
            holderStatus.entries.forEach {
                entry ->
                entry.setValue(status)
            }
        }

        /**
         * Replaces the shared map rather than resetting values, so the entries of all adapters are
         * dropped at once.
         */
        fun resetHolderStatus() {
            holderStatus = HashMap()
        }
    }
    constructor(
        context: Context,
        mediaHolder: TWXMediaHolder,
        listener:AdapterListener,
        onAnalyticEventListener: TWXCallbackAnalyticEvent,
        twxWebViewListener: TWXWebViewListener,
        fileContentRepositoryName:String,
        fileFontRepositoryName:String
    ) {
        this.tag = UUID.randomUUID().toString()
        this.context = context
        this.mediaHolder = mediaHolder
        this.elements = mediaHolder.elements
        this.listener = listener
        this.onAnalyticEventListener = onAnalyticEventListener
        this.twxWebViewListener = twxWebViewListener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        this.density = this.context.resources.displayMetrics.density
    }

    constructor(
        context: Context,
        mediaHolder: TWXMediaHolder,
        listener:AdapterListener,
        pageNumber: Int,
        onAnalyticEventListener: TWXCallbackAnalyticEvent,
        twxWebViewListener: TWXWebViewListener,
        fileContentRepositoryName:String,
        fileFontRepositoryName:String
    ) {
        this.tag = UUID.randomUUID().toString()
        this.context = context
        this.pageNumber = pageNumber
        this.mediaHolder = mediaHolder
        this.elements = mediaHolder.elements
        this.listener = listener
        this.onAnalyticEventListener = onAnalyticEventListener
        this.twxWebViewListener = twxWebViewListener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        this.eventAnalyticEventListener = onAnalyticEventListener
        this.density = this.context.resources.displayMetrics.density
    }

    /**
     * Forwarded to the checker, which calls it on every load callback before notifying holders.
     */
    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        this.checker.backgroundedLoadedListener = backgroundedLoadedListener
    }
    val isPageVisible: Boolean get() {
        return this.listener.isPageVisible(this.pageNumber)
    }

    /**
     * Reads the zoom of a TWXFreeFlowLayoutManager, or 1.0 for any other layout manager. The
     * adapter must be attached first, since recyclerView stays null until
     * onAttachedToRecyclerView.
     */
    val scale: Double get() {
        return if(this.recyclerView!!.layoutManager is TWXFreeFlowLayoutManager) (this.recyclerView!!.layoutManager as TWXFreeFlowLayoutManager).getScale()
        else 1.0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // The listener removes itself after its first call, so the ready callback fires once per
        // attachment, after the first layout pass.
        this.recyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@TWXArticleRecyclerPageAdapter.recyclerViewReadyCallback?.onLayoutReady()
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Checks run in the order written and the first match wins. Movies set to play fullscreen get
     * the button view type. Web viewers are routed by URL suffix: a URL ending in .mp4 gets the
     * movie type, one ending in .pdf the PDF type. A multistate with zero states is not given the
     * multistate type, and without a later match it yields -1, which onCreateViewHolder turns into
     * a plain error holder.
     */
    override fun getItemViewType(position: Int): Int {
        if(elements[position] is TWXTumb) return TWX_TUMBNAIL_VIEW
        if(elements[position] is TWXBackgroundImage) return TWX_BACKGROUND_VIEW
        if(elements[position] is TWXScrollable) return TWX__SCROLLABLE_VIEW
        if(elements[position] is TWXButton) return TWX_BUTTON_VIEW
        if(elements[position] is TWXMovie) {
            return if (!(elements[position] as TWXMovie).isPlayFullscreen) TWX_MOVIE_VIEW else TWX_BUTTON_VIEW
        }
        if(elements[position] is TWXWebviewer){
            val component = elements[position] as TWXWebviewer
                return if(component.url!!.endsWith(".mp4"))TWX_MOVIE_VIEW
                else if(component.url!!.endsWith(".pdf"))TWX_PDF_VIEW
                else TWX_WEBVIEW_VIEW
        }
        if(elements[position] is TWXMultistate && (elements[position] as TWXMultistate).states.size > 0) return TWX_MULTISTATE_VIEW
        if(elements[position] is TWXImageSequence) return TWX_IMAGE_SEQUENCE_VIEW
        if(elements[position] is TWXSound) return TWX_SOUND_VIEW
        return -1
    }

    fun getRecyclerView():TWXPageCollectionView?{
        // The cast is nullable, so it returns null before attachment, but an attached RecyclerView
        // of another class throws ClassCastException.
        return this.recyclerView as TWXPageCollectionView?
    }

    /**
     * Each holder is built inside its own try, so a constructor exception yields a
     * TWXErrorViewHolder carrying the exception message instead of failing the list. An unknown
     * view type such as -1 gets an error holder with no message.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseArticleViewHolder<*, *> {
        if(this.eventAnalyticEventListener == null) this.eventAnalyticEventListener = this.onAnalyticEventListener
        when (viewType) {
            TWX_BACKGROUND_VIEW -> {
                try {
                    return TWXBackgroundViewHolder(
                        context
                    )
                }catch(e:Exception){
                    return TWXErrorViewHolder(
                        context,
                        e.localizedMessage
                    )
                }
            }

            TWX__SCROLLABLE_VIEW -> {
                try {
                    // Nested scrollable content shares this RecyclerView's recycled view pool;
                    // this relies on the adapter being attached, because recyclerView is set only
                    // in onAttachedToRecyclerView.
                    return TWXScrollableHolder(context,
                        recyclerView!!.recycledViewPool,
                        this.eventAnalyticEventListener!!,
                        this.twxWebViewListener,
                        this.fileContentRepositoryName,
                        this.fileFontRepositoryName)
                } catch (e: Exception) {
                    return TWXErrorViewHolder(
                        context,
                        e.localizedMessage
                    )
                }
            }

            TWX_MOVIE_VIEW -> try {
                return TWXMovieViewHolder(context ,eventAnalyticEventListener!!)
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage

                )
            }
            TWX_BUTTON_VIEW -> try {
                return TWXButtonViewHolder(
                    context,
                    eventAnalyticEventListener!!
                )
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
            TWX_WEBVIEW_VIEW -> try {
                return TWXWebViewHolder(
                    context,
                    eventAnalyticEventListener!!,
                    twxWebViewListener,
                    fileContentRepositoryName,
                    fileFontRepositoryName)
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
            TWX_MULTISTATE_VIEW -> try {
                return TWXMultistateViewHolder(
                    context,
                    eventAnalyticEventListener!!,
                    twxWebViewListener,
                    fileContentRepositoryName,
                    fileFontRepositoryName
                )
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
            TWX_IMAGE_SEQUENCE_VIEW -> try {
                return TWXImageSequenceViewHolder(context, eventAnalyticEventListener!!)
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
            TWX_TUMBNAIL_VIEW -> try {
                return TWXTumbnailHolder(context)
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
           TWX_PDF_VIEW -> try {
                return TWXPdfViewHolder(context)
            } catch (e: Exception) {
               return TWXErrorViewHolder(
                   context,
                   e.localizedMessage
               )
           }

            // Sound elements reuse the movie holder.
            TWX_SOUND_VIEW -> try {
                return TWXMovieViewHolder(context ,eventAnalyticEventListener!!)
            } catch (e: Exception) {
                return TWXErrorViewHolder(
                    context,
                    e.localizedMessage
                )
            }
        }
        return TWXErrorViewHolder(context)
    }

    /**
     * Background, multistate and scrollable holders are wired to this adapter's checker before
     * onBind, so their image loads reach it. Any exception from wiring or binding goes to
     * listener.onArticlePageException instead of propagating.
     */
    override fun onBindViewHolder(holder: TWXBaseArticleViewHolder<*, *>, position: Int) {
        try {
                if (holder is TWXBackgroundViewHolder) holder.callback = this.checker
                else if (holder is TWXMultistateViewHolder) holder.setBackgroundedLoadedListener(
                    this.checker
                )
                else if (holder is TWXScrollableHolder) holder.setBackgroundedLoadedListener(this.checker)
                holder.onBind(elements[position], this, false)
        }catch(e:Exception){
            this.listener.onArticlePageException(e)
        }
    }


    override fun onViewAttachedToWindow(holder:  TWXBaseArticleViewHolder<*, *>) {
        super.onViewAttachedToWindow(holder)
        // From here on, the holder receives lifecycle calls and background notices.
        holders.add(holder)
    }

    override fun onViewDetachedFromWindow(holder:  TWXBaseArticleViewHolder<*, *>) {
        // The holder is unbound and dropped from the list, so later pause, resume or background
        // notices skip it until it is attached again.
        holder.onUnBind()
        holders.remove(holder)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Walks backward so that removeAt(i) never shifts an entry still to be visited; every
        // tracked holder is destroyed and the list ends empty.
        for (i in holders.size - 1 downTo 0) {
            holders.get(i).onDestroy()
            holders.removeAt(i)
        }
    }

    override fun onPause() {
        holders.forEach { vh ->  vh.onPause()  }
    }

    override fun onReset(animated:Boolean, sender:Any?) {
        // Holders receive this adapter as the sender, not the sender passed in.
        holders.forEach { vh -> vh.onReset(animated, this)  }
    }


    /***
     * Starts playing the attached multistate holders
     */
    fun startPlaying() {
        for (vh in holders) {
            if (vh is TWXMultistateViewHolder)
                vh.startPlaying()
        }
    }

    /**
     * Compares by identity, so an equal but distinct page object still replaces the data and
     * triggers a full notifyDataSetChanged. The cast throws if page is null or is not a
     * TWXMediaHolder.
     */
    fun refreshPage(page:TWXPage?){
        if(this.mediaHolder !== page){
            this.mediaHolder = page as TWXMediaHolder
            this.elements = this.mediaHolder.elements
            notifyDataSetChanged()
        }
    }

    override fun refreshPages(pages:List<TWXPage>?){
        // Only the first page is used; a null or empty list throws.
        if(this.mediaHolder !== pages!![0]) this.refreshPage(pages!![0])
    }

    override fun areTheSamePages(pages:List<TWXPage>?):Boolean{
        // Uses equals, unlike the identity checks in refreshPage and refreshPages; an empty list
        // gives false and a null list throws.
        if(pages!!.isNotEmpty()) return (this.mediaHolder == pages[0])
        return false
    }

    override fun onResume() {
        println("LIFECYCLE onResume RecyclerAdapter")
        // Clearing the shared flags first means the next background callback notifies every
        // attached holder again.
        this.checker.resetHolderStatus()
        holders.forEach{vh -> vh.onResume() }
    }

    fun onStartRescale(){
        holders.forEach{vh -> vh.onStartRescale() }
    }
    fun onEndRescale(){
        holders.forEach{vh -> vh.onEndRescale() }
    }

    /**
     * Depth-first search: each attached holder is checked by id, then a scrollable holder's inner
     * adapter and each multistate adapter are searched before moving on to the next holder. The
     * return inside forEach leaves the whole method at the first match. Example: with holders [S,
     * M] where S's inner adapter holds the id, S's own id fails, its adapter finds the holder, and
     * M is never examined. A null id returns null at once.
     */
    private fun getItemViewHolder(id: String?, adapter:TWXArticleRecyclerPageAdapter): TWXBaseViewHolder<*>? {
        if (id == null) return null
        adapter.holders.forEach{holder ->
            if (id == holder.getId()) return holder
            if (holder is TWXScrollableHolder) {
                val tmpDetail = holder.getAdapter()!!.getItemViewHolder(id)
                if (tmpDetail != null) return tmpDetail
            }
            if (holder is TWXMultistateViewHolder) {
                holder.adapters.forEach {
                        multistateAdapter ->
                    val tmpDetail = multistateAdapter!!.getItemViewHolder(id)
                    if (tmpDetail != null) return tmpDetail
                }
            }
        }
        return null
    }

    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>? {
        return this.getItemViewHolder(id, this)
    }

    /**
     * Screen density from the display metrics, captured once in either constructor.
     */
    val density: Float

    companion object {
        /**
         * These values are distinct, and none is -1. That value is what getItemViewType returns
         * for unsupported elements, and it falls through to the default error holder.
         */
        private val TWX_TUMBNAIL_VIEW = 0
        private val TWX__SCROLLABLE_VIEW = 1
        private val TWX_BACKGROUND_VIEW = 2
        private val TWX_BUTTON_VIEW = 3
        private val TWX_MOVIE_VIEW = 4
        private val TWX_WEBVIEW_VIEW = 5
        private val TWX_PDF_VIEW = 6
        private val TWX_MULTISTATE_VIEW = 7
        private val TWX_IMAGE_SEQUENCE_VIEW = 8
        private val TWX_SOUND_VIEW = 9
    }

}
