/*
 * Shows a PDF element inside the article pager: it wraps a TWXPdfViewer and loads the file that
 * the adapter's listener resolves for the bound element. Touch events reach the private onTouch
 * both through the view's touch listener and through its intercept hook. On each gesture it first
 * keeps the parent's horizontal views from taking the touch. Once the move reads as horizontal, it
 * hands the swipe back to the parent only at the first or last page. Lifecycle calls go straight
 * to the viewer.
 */
package com.allalin.pageslibrary.viewholders.pdf

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.allalin.pdflibrary.view.TWXPdfViewer
import java.io.File

class TWXPdfViewHolder(context: Context)
    : TWXBaseArticleViewHolder<TWXPdfViewer, TWXWebviewer>(context, TWXPdfViewer(context!!)), View.OnTouchListener, TWXPdfViewer.OnTouchInterceptListener {

    /**
     * The !! throws if this is called before onBind has stored an element.
     */
    override fun getId(): String {
        return webviewer!!.id
    }

    init {
        baseView?.setOnTouchListener(this)
        baseView?.onTouchInterceptListener = this
        // The RecyclerView never returns this holder to its pool, so the viewer it owns is not
        // handed to another item.
        setIsRecyclable(false)
    }
    private var startX = 0f
    private var startY = 0f
    /**
     * Set once the horizontal decision for the current gesture is made, so later MOVE events leave
     * it unchanged. It is cleared on UP or CANCEL.
     */
    private var requestDissalowed = false
    private var webviewer: TWXWebviewer? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null

    /**
     * Supplies the handler and file that onBind passes to the viewer.
     */
    interface Listener {
        fun getPdfHandler(): TWXPdfIHandler?
        fun getPdfFile(webviewer: TWXWebviewer?): File?
    }

    override fun onBind(element: TWXWebviewer?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)

        webviewer = element
        this.adapter = adapter

        // The call throws if the listener returns no file. A file that is returned but absent is
        // reported through onArticlePageException, and the viewer is left uninitialised.
        val pdfFile = adapter!!.listener.getPdfFile(element)!!

        if(pdfFile.exists()){
            baseView?.init(adapter.listener.getPdfHandler()!!, false, pdfFile.path, "")
        }else{
            adapter.listener.onArticlePageException(RuntimeException(context.resources.getString(R.string.file_not_exist)))
        }
    }

    override fun onUnBind() {
        baseView?.onPause()
    }

    override fun onDestroy() {
        baseView?.onStop()
        baseView?.onDestroy()
    }

    override fun onPause() {
        baseView?.onPause()
    }

    override fun onResume() {
        baseView?.onResume()
    }

    private fun onTouch(motionEvent: MotionEvent?) {
        motionEvent!!
        // DOWN records the start point and blocks the parent by default, so paging is released
        // only later when it is wanted.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            startX = motionEvent.x
            startY = motionEvent.y
            TWXViewHelper.requestDisallowHorizontalViews(baseView!!, true)

            return
        }

        if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            requestDissalowed = false
            return
        }

        // A null result is treated the same as not horizontal, because of the == true check.
        val scrollingHorizontally = TWXViewHelper.isScrollingHorizontally(adapter!!.density, startY, startX, motionEvent, 20)

        if (scrollingHorizontally == true && !requestDissalowed) {
            // A negative distance means the finger moved right. For example, a start x of 100 and
            // a current x of 150 give -50, and on page 0 the swipe goes to the parent.
            val distanceX = startX - motionEvent.x
            // Hand the swipe back to the parent when swiping past the first or last page
            if (distanceX < 0 && baseView?.currentPage == 0) {
                TWXViewHelper.requestDisallowHorizontalViews(baseView, false)
            } else if (distanceX > 0 && baseView?.currentPage == baseView!!.pageCount - 1) {
                TWXViewHelper.requestDisallowHorizontalViews(baseView, false)
            } else {
                TWXViewHelper.requestDisallowHorizontalViews(baseView!!, true)
            }
            requestDissalowed = true
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent?): Boolean {
        onTouch(motionEvent)

        // The viewer still gets every event; the holder only adjusts the parent's interception
        // first.
        return baseView?.onTouchEvent(motionEvent)!!
    }

    override fun onInterceptTouch(event: MotionEvent?) : Boolean {
        onTouch(event)

        // Only observes the event to track the gesture; it never claims it.
        return false
    }

    /**
     * Rescale, background and reset callbacks do nothing for PDFs.
     */
    override fun onStartRescale() {
        return
    }

    override fun onBackgroundIsLoaded() {
        return
    }

    override fun onEndRescale() {
        return
    }

    override fun onReset(animated: Boolean, sender: Any?) {
        return
    }
}
