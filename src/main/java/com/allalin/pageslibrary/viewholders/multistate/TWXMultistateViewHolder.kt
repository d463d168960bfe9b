/*
 * Binds one multistate element into a container view and drives that container's state view:
 * navigation by action, the opening slide, autoplay tied to background loading and the lifecycle,
 * and double-tap forwarding. onBind must run before getId, onPause or onBackgroundIsLoaded, which
 * dereference multistate with !! and throw if nothing was bound. Background-loaded callbacks reach
 * the outer listener once per cycle, gated by isFirstLoad, which onResume and onReset clear.
 */
package com.allalin.pageslibrary.viewholders.multistate

import android.content.Context
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView

class TWXMultistateViewHolder(context: Context,
                              onAnalyticEventListener: TWXCallbackAnalyticEvent,
                              twxWebViewListener: TWXWebViewListener,
                              fileContentRepositoryName: String,
                              fileFontRepositoryName: String
) : TWXBaseArticleViewHolder<TWXMultistateContainer,TWXMultistate>(
        context,
        TWXMultistateContainer(context, onAnalyticEventListener, twxWebViewListener, fileContentRepositoryName, fileFontRepositoryName)),
        TWXMultistateView.DoubleTapListener, OnBackgroundedLoadedListener{
    private var multistate: TWXMultistate? = null
    private var adapter : TWXArticleRecyclerPageAdapter? = null
    private var isFirstLoad = false
    private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null

    init {
        // Keeps the RecyclerView from reusing this holder for another position, so its container
        // and playback state stay attached to one element.
        setIsRecyclable(false)
    }

    /**
     * Throws if baseView is null, unlike the null-safe calls elsewhere.
     */
    val adapters:List<TWXArticleRecyclerPageAdapter?>
        get() = baseView!!.multistateView.getAdapters()

    fun goTo(action: TWXAction?) {
        // A null action throws here because of the !!.
        baseView?.multistateView?.goTo(action!!)
    }

    fun next(action: TWXAction?) {
        baseView?.multistateView?.nextMultistateState(action)
    }

    fun back(action: TWXAction?) {
        baseView?.multistateView?.previousMultistateState(action)
    }

    override fun getId(): String {
        return multistate!!.id
    }

    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        this.backgroundedLoadedListener = backgroundedLoadedListener
    }

    override fun onBind(element: TWXMultistate?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        multistate = element
        this.adapter = adapter

        // When a tap toggles play/pause, the recycler's click listener is removed so taps are not
        // also handled as page clicks.
        if (!element!!.isTapPlayPause)
            baseView?.multistateView?.setOnClickListener(adapter!!.getRecyclerView()?.getOnClickListener())
        else
            baseView?.multistateView?.setOnClickListener(null)
        // Shares the outer recycler's view pool with the nested container.
        baseView?.setRecycledViewPool(adapter!!.getRecyclerView()?.recycledViewPool)

        baseView?.setMultistate(element!!, adapter!!.listener, adapter.getPageNumber(), adapter.scale)

        if (element!!.isShowFullscreen)
            baseView?.multistateView?.setDoubleTapListener(this)
        else
            baseView?.multistateView?.setDoubleTapListener(null)

        // Posted so the jump to the start slide runs in a later message-queue pass, after
        // setMultistate has been applied.
        baseView?.multistateView?.post {
            baseView.multistateView.goTo(startSlide)
        }

        baseView?.multistateView?.setSwipeAllowed(multistate!!.isUserInteractionAllowed)
        baseView?.multistateView?.isTapToPlay = multistate!!.isTapPlayPause

        // The state view reports background loads to this holder, which forwards only the first to
        // the outer listener.
        baseView?.multistateView?.setBackgroundedLoadedListener(this)
    }

    override fun onBackgroundIsLoaded() {
        // Autoplay begins only once the background is loaded, not at bind time.
        if (multistate!!.isAutoPlay)
            baseView?.multistateView?.startPlaying()
    }

    override fun onUnBind() {
        baseView?.multistateView?.destroy()
    }

    override fun onDestroy() {
        baseView?.multistateView?.destroy()
    }

    override fun onPause() {
        // Playback is stopped only for autoplay elements; the view is paused in every case.
        if (multistate!!.isAutoPlay)
            baseView?.multistateView?.stopPlaying()
        baseView?.multistateView?.onPause()
    }

    override fun onResume() {
        // Clearing the flag lets the next background load be forwarded again.
        isFirstLoad = false
        baseView?.multistateView?.onResume()
        multistate?.let {
            if (it.isAutoPlay)
                baseView?.multistateView?.startPlaying()
        }
    }

    /**
     * Rescale start and end need no handling here.
     */
    override fun onStartRescale() {

    }

    override fun onEndRescale() {

    }

    // Index of the last state named like the initial slide, or 0 when none matches
    private val startSlide: Int
        get() {
            // With states named "a", "Intro", "intro" and initialSlide "INTRO", both later indices
            // match and the result is 2.
            var slide = 0
            for (i in 0..multistate!!.states.size - 1) {
                val st: TWXState = multistate!!.states[i]
                if (st.name.equals(multistate!!.initialSlide, ignoreCase = true)) {
                    slide = i
                }
            }
            return slide
        }

    /**
     * Stops playback and returns to the start slide without restarting autoplay; that happens only
     * on a later startPlaying or onResume.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        isFirstLoad = false
        baseView?.multistateView?.stopPlaying()
        baseView?.multistateView?.goTo(startSlide)
        baseView?.multistateView?.onReset(animated)
    }

    fun startPlaying() {
        multistate?.let {
            if(it.isAutoPlay)
                baseView?.multistateView?.startPlaying()
        }

    }

    interface Listener {
        fun onMultistateDoubleTap(view: TWXMultistateView?, multistate: TWXMultistate?)
    }

    /**
     * Only reached for elements with isShowFullscreen, since onBind registers this listener only
     * then; currentSlide is not passed on.
     */
    override fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int) {
        adapter?.listener?.onMultistateDoubleTap(baseView?.multistateView, multistate)
    }

    override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {
        // Forwards at most once until isFirstLoad is cleared again.
        if (!isFirstLoad) {
            if (backgroundedLoadedListener != null)
                this.backgroundedLoadedListener!!.onBackgroundLoaded(adapter)
            isFirstLoad = true
        }
    }
}
