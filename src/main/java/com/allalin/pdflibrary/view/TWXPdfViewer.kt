package com.allalin.pdflibrary.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.actions.URIAction
import com.foxit.sdk.pdf.annots.Link
import com.foxit.uiextensions.Module
import com.foxit.uiextensions.ToolHandler
import com.foxit.uiextensions.UIExtensionsManager
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import java.lang.reflect.Field

/**
 * The Pdf Viewer class
 */
class TWXPdfViewer : FrameLayout {

    /**
     * Passed to PDFViewCtrl as maxZoomLimit during init.
     */
    private var maxScale = 4.0f

    private var appContext: Context
    private var handler: TWXPdfIHandler? = null
    private var manager: UIExtensionsManager? = null

    private var pdfViewCtrl: PDFViewCtrl
    var onTouchInterceptListener: OnTouchInterceptListener? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        pdfViewCtrl = PDFViewCtrl(context)
        appContext = context
    }

    constructor(context: Context) : super(context) {
        appContext = context
        pdfViewCtrl = PDFViewCtrl(context)
    }

    override fun setOnTouchListener(l: OnTouchListener) {
        super.setOnTouchListener(l)
        // The listener is also set on the inner view control, because it receives the touches and
        // the frame may never see them.
        this.pdfViewCtrl.setOnTouchListener(l)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true here steals the gesture from the PDF view for the rest of the touch
        // sequence.
        return if (onTouchInterceptListener != null && onTouchInterceptListener!!.onInterceptTouch(ev)) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Inits the Pdf.
     *
     * @param handler   Handler of this Pdf.
     * @param isTwoUp   Toggles if the user sees double pages when the screen is in landscape mode (otherwise a single page).
     * @param path      path of the pdf.
     * @param password  password of the pdf.
     */
    fun init(handler: TWXPdfIHandler, isTwoUp: Boolean, path: String?, password: String) {
        init(handler)
        // The password is passed as the platform default charset bytes, so non-ASCII passwords
        // depend on that encoding.
        manager!!.openDocument(path, password.toByteArray())
        if (isTwoUp) {
            // Orientation is read only once here. A later rotation does not switch between one-
            // and two-page layout.
            val metrics = resources.displayMetrics
            val height = metrics.heightPixels.toFloat()
            val width = metrics.widthPixels.toFloat()
            // 5: two pages side by side, 1: single page
            if (width > height) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }
        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }
        // Zoom is reset to 0 after opening. This is not done when a PDFDoc is passed in directly.
        pdfViewCtrl.zoom = 0.0f
    }

    /**
     * Inits the Pdf.
     *
     * @param handler   Handler of this Pdf.
     * @param isTwoUp   Toggles if the user sees double pages when the screen is in landscape mode (otherwise a single page).
     * @param pdfDoc    PDFDoc that is opened by the viewer.
     */
    fun init(handler: TWXPdfIHandler, isTwoUp: Boolean, pdfDoc: PDFDoc?) {
        init(handler)
        pdfViewCtrl.doc = pdfDoc
        if (isTwoUp) {
            val metrics = resources.displayMetrics
            val height = metrics.heightPixels.toFloat()
            val width = metrics.widthPixels.toFloat()
            // 5: two pages side by side, 1: single page
            if (width > height) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }
        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }
    }

    /**
     * Call this function when the parent activity/Fragment runs onStart().
     */
    fun onStart() {
        if (manager != null) {
            // These lifecycle methods do nothing before init, and they throw if the view was
            // created with a non-Activity context.
            manager!!.onStart(appContext as Activity)
        }
    }

    /**
     * Call this function when the parent activity/Fragment runs onStop().
     */
    fun onStop() {
        if (manager != null) {
            manager!!.onStop(appContext as Activity)
        }
    }

    /**
     *  Call this function when the activity/Fragment runs onPause().
     */
    fun onPause() {
        if (manager != null) {
            manager!!.onPause(appContext as Activity)
        }
    }

    /**
     * Call this function when the activity/Fragment runs onResume().
     */
    fun onResume() {
        if (manager != null) {
            manager!!.onResume(appContext as Activity)
        }
    }

    /**
     * Call this function when the fragment runs onDestroy().
     */
    fun onDestroyFragment() {
        if (manager != null) {
            manager!!.onDestroy(appContext as Activity)
        }
    }

    /**
     * Call this function when the activity runs onDestroy().
     */
    fun onDestroy() {
        if (manager != null) {
            manager!!.onDestroy(appContext as Activity)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (manager != null) {
            manager!!.onConfigurationChanged(appContext as Activity, newConfig)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (manager != null) {
            return if (manager!!.onKeyDown(appContext as Activity, keyCode, event)) {
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun init(pdfHandler: TWXPdfIHandler) {
        handler = pdfHandler
        manager = UIExtensionsManager(appContext, pdfViewCtrl)
        manager!!.enableBottomToolbar(false)
        manager!!.enableTopToolbar(false)
        // This needs an Activity context. A non-Activity context makes this cast throw.
        manager!!.attachedActivity = appContext as Activity
        manager!!.onCreate(appContext as Activity, pdfViewCtrl, null)
        pdfViewCtrl.setUIExtensionsManager(manager as PDFViewCtrl.UIExtensionsManager?)
        pdfViewCtrl.maxZoomLimit = maxScale
        addView(manager!!.contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Every static String constant on ToolHandler is treated as a tool type name. Non-String
        // or non-static fields fail or are null and are skipped.
        val toolHandlerFields: Array<Field> = ToolHandler::class.java.declaredFields

        for (field in toolHandlerFields) {
            try {
                val fieldValue = field[null]
                val name = fieldValue as String? ?: continue
                val nameLength = name.isNotEmpty()
                if (nameLength && shouldUnload(name)) {
                    val toolHandler = manager!!.getToolHandlerByType(name)
                    if (toolHandler != null) {
                        // This unregisters every tool except those whose names match the keep-list
                        // in shouldUnload.
                        manager!!.unregisterToolHandler(toolHandler)
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // This uses the same reflection pass over Module name constants, unloading every module
        // that is not kept.
        val moduleFields: Array<Field> = Module::class.java.declaredFields
        for (field in moduleFields) {
            try {
                val fieldValue = field[null]
                val name = fieldValue as String? ?: continue
                val nameLength = name.isNotEmpty()
                if (nameLength && shouldUnload(name)) {
                    // Names with no registered module are skipped.
                    val module = manager!!.getModuleByName(name) ?: continue
                    module.unloadModule()
                }
            } catch (ignored: Exception) {
            }
        }
        manager!!.enableLinks(true)
        // This is set a second time after the modules are unloaded.
        manager!!.attachedActivity = appContext as Activity
        manager!!.setLinkEventListener { linkInfo ->
            Log.d(
                javaClass.simpleName,
                linkInfo.linkType.toString()
            )
            val annot = linkInfo.link
            if (annot is Link) {
                try {
                    val type = annot.action.type
                    // 6: URI action
                    if (type == 6) {
                        val action = URIAction(annot.action)
                        // Encoded spaces are decoded; other escapes are left for the link's
                        // handler, which parses the URI.
                        handler?.onLinkClicked(action.uri.replace("%20", " "),
                            appContext,
                            pdfViewCtrl
                        )

                        /* Disable default behaviour */return@setLinkEventListener true
                    }
                } catch (e: PDFException) {
                    if (handler != null) {
                        handler!!.onPDFException(e, appContext)
                    }
                }
            }
            // False lets the viewer handle non-URI links itself.
            false
        }
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
        // A colour of 0 is fully transparent, so link areas are not highlighted.
        manager!!.setLinkHighlightColor(0)
    }

    val currentPage: Int
        get() = pdfViewCtrl.currentPage

    /**
     * Registers a page event listener.
     *
     * @param eventListener the page State Change listener
     */
    fun registerPageEventListener(eventListener: PDFViewCtrl.IPageEventListener?) {
        pdfViewCtrl.registerPageEventListener(eventListener)
    }

    /**
     * Registers a gesture State Change listener.
     *
     * @param eventListener the gesture State Change listener
     */
    fun registerGestureEventListener(eventListener: PDFViewCtrl.IGestureEventListener?) {
        pdfViewCtrl.registerGestureEventListener(eventListener)
    }

    /**
     * Triggers on document event
     *
     * @param eventListener the document event listener
     */
    fun registerDocEventListener(eventListener: PDFViewCtrl.IDocEventListener?) {
        pdfViewCtrl.registerDocEventListener(eventListener)
    }

    /**
     * Go to another page in the pdf
     *
     * @param pageNumber The page number that needs to be opened.
     */
    fun gotoPage(pageNumber: Int) {
        // Out-of-range pages and calls made before a document is loaded are silently ignored.
        if (pageNumber >= 0 && pdfViewCtrl.doc != null && pageNumber < pdfViewCtrl.pageCount) {
            pdfViewCtrl.gotoPage(pageNumber)
        }
    }

    val pageCount: Int
        get() {
            var result = 0
            try {
                // Any exception, for example when no document is loaded, yields 0 pages.
                result = pdfViewCtrl.pageCount
            } catch (e: Exception) {
            }
            return result
        }

    val doc: PDFDoc
        get() {
            // This is declared non-null, so reading it before a document is set fails at the call
            // site.
            return pdfViewCtrl.doc
        }

    private fun shouldUnload(moduleName: String): Boolean {
        // These are the modules kept loaded: links, local, and pan/zoom. All others are unloaded
        // during init.
        return moduleName != "Link Module" && moduleName != "Local Module" && moduleName != "Pan Zoom Module"
    }

    /**
     * The listener interface for intercepting touch events on the viewer.
     * It is set through the `onTouchInterceptListener` property.
     */
    interface OnTouchInterceptListener {
        /**
         * On intercept touch.
         *
         * @param event the event
         * @return true, if successful
         */
        fun onInterceptTouch(event: MotionEvent?): Boolean
    }
}
