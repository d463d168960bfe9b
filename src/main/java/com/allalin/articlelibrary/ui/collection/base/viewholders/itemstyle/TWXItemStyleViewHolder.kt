/*
 * Renders one content item into a reusable ConstraintLayout cell by turning the image, text, line
 * and status layers of a TWXItemStyle into child views. onBind sets the click handlers and the
 * background, then onBindPost resets the pool counters, binds images, text layers, lines and
 * status layers in that order, and trims views that were not used; that order fixes both which
 * pooled view each layer gets and the drawing order of the children. Each kind of child view lives
 * in a pool list with its own counter, so a later bind of the same holder reuses the views of the
 * earlier one. Text lines are sorted at bind time into five stacked LinearLayouts per text layer,
 * using marker fields that the text and icon binders share. Constraint, padding and styling work
 * is skipped when the style equals the previous one, and images, download icons and inline icons
 * are filled in later through Picasso requests and TWXDatabaseHelper tasks.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXBaseLayer
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXInsets
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.base.TWXTextView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXBorderDrawable
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import java.util.Locale

/**
 * The context is force-unwrapped, so a null context throws a NullPointerException while the holder
 * is being built; the root view is a new ConstraintLayout made from that same context. The three
 * ConstraintSets are applied to each text layer container, and the choice depends on which of its
 * slots received lines. The project's offlineMode decides how image URLs are requested; when
 * project is null, no image URL is computed at all.
 */
open class TWXItemStyleViewHolder(
        context: Context?,
        internal val listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
        private val centerSet: ConstraintSet,
        private val noCenterSet: ConstraintSet,
        private val centerButCenterInvisible: ConstraintSet,
        internal val project: TWXProject?
) : TWXBaseViewHolder<ConstraintLayout>(context!!, ConstraintLayout(context)) {

    /**
     * Pools of child views that are kept across binds. The counter of the same kind below tells
     * how many entries the current bind has used so far, and cleanup detaches, and for most pools
     * drops, every entry at or past that count.
     */
    private val textViews = ArrayList<TWXTextView>()
    private val iconViews = ArrayList<ImageView>()
    private val imageViews = ArrayList<ImageView>()
    private val lineViews = ArrayList<View>()
    private val constriantLayouts = ArrayList<ConstraintLayout>()
    /**
     * The counters are set to 0 by reset at the start of every bind. Each one moves forward only
     * when a view of its kind is actually taken from the pool or created.
     */
    private var textIndex = 0
    private var iconIndex = 0
    private var imageIndex = 0
    private var lineIndex = 0
    private var constraintIndex = 0
    /**
     * Per text layer routing state. textLayerHasCenter means some line of the layer asks for
     * vertical centering; each Had flag means at least one view was placed in that container
     * during the current layer. The flags are read after the lines are bound, to pick a
     * ConstraintSet and hide empty containers.
     */
    private var textLayerHasCenter = false
    private var textLayerHadTop = false
    private var textLayerHadCenterTop = false
    private var textLayerHadCenter = false
    private var textLayerHadCenterBottom = false
    private var textLayerHadBottom = false
    /**
     * Index of the last line in the layer with centerVertically set. While centering has started,
     * a line at or before this index stays in the center container even if it does not ask for
     * centering itself.
     */
    private var lastCenterIndex: Int = 0
    /**
     * True when the line bound just before (text or icon) had a bottom margin. A line with only a
     * bottom margin moves to the center-top or bottom container only when the line before it did
     * not also have one.
     */
    private var prevHadBottom = false
    /**
     * Compared with == (equals) in onBind. When the new style is equal, constraint setup, margins,
     * padding and most backgrounds are skipped, and the views keep what an earlier bind gave them.
     */
    private var previousStyle: TWXItemStyle? = null
    /**
     * The five containers of the text layer being bound. onBindContainer points them at the
     * current layer's container, and the text and icon binders then add views to them.
     */
    private var topLayout: LinearLayout? = null
    private var centerTopLayout: LinearLayout? = null
    private var centerLayout: LinearLayout? = null
    private var centerBottomLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null

    /**
     * Placeholder token inside a line's text. A line whose whole text is the token becomes an icon
     * view; a line that merely contains it gets the token stripped and an inline icon appended.
     */
    private val iconDownloadStatus = "{icon-download-status}"
    /**
     * Compared case-insensitively with the item's contentType to decide whether an icon-only line
     * gets a download status icon.
     */
    private val collectionLink = "collection-link"

    /**
     * Both flags are set to true by reset; only the image flag is cleared in the shown code, when
     * an image view is left untouched because its URL did not change.
     */
    private var shouldCleanImageViews = true
    internal var shouldCleanIconViews = true

    /**
     * Sets up clicks and background first, then binds every layer into a new ConstraintSet, and
     * applies that set to the root only when the style changed. The style is remembered last, so
     * the next call compares against this one.
     */
    fun onBind(item: TWXContentItem?, itemStyle: TWXItemStyle, fonts: List<TWXCustomFont>?, showDebugInfo: Boolean) {
        // Set onclick listener at the ConstraintLayout
        baseView!!.setOnClickListener {
            // The click passes the item on as it is, null included.
            listener?.onContentItemClicked(item)
        }

        // The long-click handler returns true to consume the event, so the plain click handler is
        // not run after a long press; a null item sends no callback.
        baseView.setOnLongClickListener {
            if (item != null) {
                listener?.onContentItemLongClicked(item)
            }
            return@setOnLongClickListener true
        }

        // Set background color
        baseView.setBackgroundColor(toColor(itemStyle.backgroundColor, Color.TRANSPARENT))
        // A new set for every bind. Every call that writes to it (margins and layoutLayer) sits
        // behind a !isSameStyle check, so when the style is unchanged the set stays empty and is
        // not applied.
        val set = ConstraintSet()
        val isSameStyle = itemStyle == previousStyle
        val textLayers = itemStyle.textLayers
        val imageLayers = itemStyle.imageLayers
        val lineLayers = itemStyle.lineLayers
        val statusLayers = itemStyle.statusLayers
        // The item's textLibrary map is passed as the texts used to remap line text. Status layers
        // are bound after the line layers, so their containers are added to the root later and
        // draw over the earlier children.
        onBindPost(item!!, itemStyle, set, isSameStyle, textLayers, imageLayers, lineLayers, statusLayers, item.textLibrary, fonts, showDebugInfo)

        if (!isSameStyle) {
            // ConstraintSet.applyTo writes the collected constraints onto the children of the root
            // whose ids appear in the set.
            set.applyTo(baseView)
        }

        previousStyle = itemStyle
    }

    /**
     * Runs the whole layer pass for one bind and is open for subclasses. reset must come first,
     * because every binder reads and advances the shared counters, and cleanup must come last,
     * because it trims each pool at the count that the binders reached. Images are bound before
     * the text containers and lines, and each of these is removed and re-added to the root, so the
     * images end up beneath the text.
     */
    protected open fun onBindPost(item: TWXContentItem?, itemStyle: TWXItemStyle?, set: ConstraintSet, isSameStyle: Boolean, textLayers: List<TWXTextLayer>?, imageLayers: List<TWXImageLayer>?, lineLayers: List<TWXLineLayer>?, statusLayers: List<TWXTextLayer>?, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, db: Boolean) {

        // Reset the indexes
        reset()

        onBindTWXImageLayers(imageLayers, isSameStyle, item, set, db)

        onBindTWXTextLayers(item, textLayers, fonts, isSameStyle, texts, set, db)

        onBindTWXLineLayers(lineLayers, set, isSameStyle)

        onBindTWXTextLayers(item, statusLayers, fonts, isSameStyle, texts, set, db)

        cleanup()
    }

    private fun onBindTWXImageLayers(imageLayers: List<TWXImageLayer>?, isSameStyle: Boolean, item: TWXContentItem?, set: ConstraintSet, debugMode: Boolean) {
        imageLayers?.forEach { imageLayer ->
            this.onBindImageView(isSameStyle, imageLayer, baseView!!, item, set, debugMode)
        }
    }

    /**
     * For each text layer, onBindContainer picks the layer's container, the routing markers are
     * cleared, a first pass finds the centered lines, and a second pass binds a text view and an
     * icon view for every line. The markers left by the second pass then choose the ConstraintSet
     * and decide which containers to hide. A layer with null textLines still uses up a container,
     * but gets no set and no hiding.
     */
    protected fun onBindTWXTextLayers(item: TWXContentItem?, textLayers: List<TWXTextLayer>?, fonts: List<TWXCustomFont>?, isSameStyle: Boolean, texts: Map<String, String>?, set: ConstraintSet, debugMode: Boolean) {
        textLayers?.forEach { textLayer ->
            // Get all the correct constraintLayouts
            val container = this.onBindContainer(isSameStyle, textLayer, set, debugMode)

            // For each layer, reset all the layer centering markers
            textLayerHasCenter = false
            textLayerHadTop = false
            textLayerHadCenterTop = false
            textLayerHadCenter = false
            textLayerHadCenterBottom = false
            textLayerHadBottom = false
            lastCenterIndex = 0
            prevHadBottom = false

            // Check if a line has the value "center" for the layout variable "centervertically"
            if (textLayer.textLines != null) {
                for (index in textLayer.textLines!!.indices) {
                    if (textLayer.textLines!![index].layout != null && textLayer.textLines!![index].layout!!.centerVertically) {
                        textLayerHasCenter = true
                        lastCenterIndex = index
                    }
                }

                for (index in textLayer.textLines!!.indices) {
                    // Both binders see every line with the same index, but at most one of them
                    // makes a view for it: the text binder when the text is not exactly the
                    // placeholder, the icon binder when it is and the item is a collection link.
                    onBindTextView(item, textLayer.textLines!![index], texts, fonts, index, debugMode)
                    onBindIconView(item, textLayer.textLines!![index], texts, index, debugMode)
                }

                when {
                    textLayerHadCenter -> {
                        centerSet.applyTo(container)
                    }
                    textLayerHadCenterBottom || textLayerHadCenterTop -> {
                        centerButCenterInvisible.applyTo(container)
                    }
                    else -> {
                        noCenterSet.applyTo(container)
                    }
                }

                // Containers that got no line in this layer are set to GONE, so they take no
                // space. The center container's visibility is not changed here.
                if (!textLayerHadCenterTop) {
                    centerTopLayout!!.visibility = View.GONE
                }
                if (!textLayerHadCenterBottom) {
                    centerBottomLayout!!.visibility = View.GONE
                }
                if (!textLayerHadBottom) {
                    bottomLayout!!.visibility = View.GONE
                }
                if (!textLayerHadTop) {
                    topLayout!!.visibility = View.GONE
                }
            }
        }

    }

    protected fun onBindTWXLineLayers(lineLayers: List<TWXLineLayer>?, set: ConstraintSet, isSameStyle: Boolean) {
        lineLayers?.forEach { lineLayer ->
            this.onBindLineView(isSameStyle, lineLayer, baseView!!, set)
        }
    }

    /**
     * Called at the start of each bind. All counters go back to 0, so the pools are filled from
     * their first entry again, and the routing markers and cleanup flags return to their starting
     * values.
     */
    protected fun reset() {
        this.textIndex = 0
        this.imageIndex = 0
        this.iconIndex = 0
        this.lineIndex = 0
        this.constraintIndex = 0
        // reset the center markers
        textLayerHasCenter = false
        textLayerHadTop = false
        textLayerHadCenterTop = false
        textLayerHadCenter = false
        textLayerHadCenterBottom = false
        textLayerHadBottom = false
        lastCenterIndex = 0
        prevHadBottom = false
        shouldCleanImageViews = true
        shouldCleanIconViews = true
    }

    // Depending on the amount of objects that needs to be inside the cells, the lists should be cleared
    protected fun cleanup() {

        // After an image or icon reuse was skipped, the flag is false. In that case no surplus
        // views are trimmed from that pool for this bind; reset() sets the flag back to true.
        if (shouldCleanIconViews) {
            this.cleanUpView(this.iconViews, this.iconIndex, true)
        }

        if (shouldCleanImageViews) {
            this.cleanUpView(this.imageViews, this.imageIndex, true)
        }

        // Line and text views past their counters are detached and dropped from their pools.
        // Surplus containers are only detached: with hardCleanup false they stay in the list, and
        // a later bind that needs more layers reuses them together with whatever views they still
        // hold.
        this.cleanUpView(this.lineViews, this.lineIndex, true)
        this.cleanUpView(this.textViews, this.textIndex, true)
        this.cleanUpView(this.constriantLayouts, this.constraintIndex, false)
    }

    /**
     * Only a line layer with lineWidth above 0 takes a pool slot; zero or negative width creates
     * nothing, does not advance lineIndex, and returns null. Each used view is removed and
     * re-added to the root so it lands after the images and text containers. Border, margins and
     * constraints are set only when the style changed.
     */
    private fun onBindLineView(isSameStyle: Boolean, lineLayer: TWXLineLayer, parent: ConstraintLayout, set: ConstraintSet): View? {
        var view: View? = null
        if (lineLayer.lineWidth > 0) {
            view = if (this.lineIndex < this.lineViews.size) {
                this.lineViews[this.lineIndex]
            } else {
                View(context).also {
                    it.id = View.generateViewId()
                    lineViews.add(it)
                }
            }

            // Remove view from parent if already added
            if (view!!.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            // Add view to parent
            parent.addView(view)
            if (!isSameStyle) {
                // Set-up the borders using background
                if (lineLayer.linePosition != null) {
                    // Draws only the side named by linePosition ("left", "right", "top" or
                    // "bottom"); any other string matches none of them, so no side is drawn. The
                    // width goes through toPx before it reaches the drawable.
                    view.background = TWXBorderDrawable(
                            Color.TRANSPARENT,
                            toColor(lineLayer.lineColor, Color.BLACK),
                            toPx(lineLayer.lineWidth).toFloat(),
                            lineLayer.linePosition == "left",
                            lineLayer.linePosition == "right",
                            lineLayer.linePosition == "top",
                            lineLayer.linePosition == "bottom")
                } else {
                    view.background = TWXBorderDrawable(
                            Color.TRANSPARENT,
                            toColor(lineLayer.lineColor, Color.BLACK),
                            toPx(lineLayer.lineWidth).toFloat(),
                            false, false, false, false)
                }

                // Line padding becomes ConstraintSet margins rather than view padding. Only the
                // sides that are non-null are written; a 0.0 side is written as a 0 margin.
                if (lineLayer.padding != null) {
                    if (lineLayer.padding!!.left != null) {
                        set.setMargin(view.id, ConstraintSet.START, toPx(lineLayer.padding!!.left!!))
                    }
                    if (lineLayer.padding!!.right != null) {
                        set.setMargin(view.id, ConstraintSet.END, toPx(lineLayer.padding!!.right!!))
                    }
                    if (lineLayer.padding!!.bottom != null) {
                        set.setMargin(view.id, ConstraintSet.BOTTOM, toPx(lineLayer.padding!!.bottom!!))
                    }
                    if (lineLayer.padding!!.top != null) {
                        set.setMargin(view.id, ConstraintSet.TOP, toPx(lineLayer.padding!!.top!!))
                    }
                }

                layoutLayer(lineLayer, view.id, set)
            }


            lineIndex++
        }
        return view
    }

    /**
     * Linear search that returns the first font whose id equals fontId. Kotlin == also matches
     * null to null, and a null list or no match gives null.
     */
    private fun getCustomFont(fontId: String?, fonts: List<TWXCustomFont>?): TWXCustomFont? {
        if (fonts == null) {
            return null
        }

        fonts.forEach {
            if (it.id == fontId) {
                return it
            }
        }

        return null
    }

    /**
     * Works only when the layer and its image name are non-null; otherwise it returns null without
     * touching the pool counter. A URL is built only when the item has the image and a project is
     * set, so in any other case the url stays empty and setImageStyleConstant loads nothing, while
     * the view is still styled and placed.
     */
    private fun onBindImageView(isSameStyle: Boolean, imageLayer: TWXImageLayer?, parent: ConstraintLayout, item: TWXContentItem?, set: ConstraintSet, debugMode: Boolean): ImageView? {
        imageLayer?.image?.let { _ ->
            val imageView = if (this.imageIndex < this.imageViews.size) {
                this.imageViews[this.imageIndex]
            } else {
                ImageView(context).also {
                    it.id = View.generateViewId()
                    this.imageViews.add(it)
                }
            }

            var url = ""
            // If the item has this image
            if (item!!.hasImage(imageLayer.image) && project != null) {
                // width and height are the view's current measured size; a view created in this
                // call has not been laid out yet, so both are 0 at this point.
                url = item.getImage(imageLayer.image, !project.offlineMode, imageView.width, imageView.height)!!
                // The query part is cut off so the same image with a different query is
                // recognized. A url without a '?' is kept whole.
                val cleanUrl = url.substringBefore("?")

                // Don't update imageView if item already has the same image
                if (imageView.tag != null && imageView.tag.toString().equals(cleanUrl, true)) {
                    shouldCleanImageViews = false
                    this.imageIndex++
                    return null
                } else {
                    imageView.tag = cleanUrl
                }
            }

            // Remove the previous image
            imageView.setImageDrawable(null)

            if (!isSameStyle) {

                // Apply styling
                if (debugMode) {
                    imageView.background = debugDrawable(toColor(imageLayer.backgroundColor, Color.TRANSPARENT), Color.BLUE)
                } else {
                    imageView.setBackgroundColor(toColor(imageLayer.backgroundColor, Color.TRANSPARENT))
                }

                // Set content description for TalkBack functionality
                if (item.title != null) {
                    // Label read by accessibility services. When the title is null, the
                    // description is not changed.
                    imageView.contentDescription = "${item.contentType} ${item.title}"
                }

                // Padding is set after the background on purpose, because setPadding adds the
                // border widths of a TWXBorderDrawable that is not an inner border. The debug
                // drawable is an inner border and a plain color background has no border, so only
                // the layer's own padding counts here.
                setPadding(imageView, imageLayer.padding)
                layoutLayer(imageLayer, imageView.id, set)
            }

            // Remove imageView from parent if already added
            if (imageView.parent != null) {
                (imageView.parent as ConstraintLayout).removeView(imageView)
            }

            // Add view to parent
            parent.addView(imageView)

            // Post is needed so the width and height of the parent are known when it arrives in the callback
            imageView.post {
                // The first attempt reads only from the cache (isOffline = true). On error it
                // retries once allowing the network. A network failure is not retried.
                setImageStyleConstant(url, parent, imageLayer, imageView, true)
            }
            this.imageIndex++
            return imageView
        }
        return null
    }

    /**
     * Does nothing for an empty url. The first call asks Picasso with NetworkPolicy.OFFLINE, which
     * serves only cached data. The contentMode string picks how Picasso decodes the image and how
     * the ImageView scales it, and the request is then sent into the view with an error callback.
     */
    private fun setImageStyleConstant(url: String, parent: ConstraintLayout, imageLayer: TWXImageLayer, imageView: ImageView, isOffline: Boolean) {
        if (url.isNotEmpty()) {
            try {
                val request = if (isOffline) {
                    Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE)
                } else {
                    Picasso.get().load(url)
                }

                // Target size is the parent's size minus the image view's own padding. Example: a
                // 400x300 parent and 8px padding on every side give 384x284. Picasso rejects a
                // resize where both sides are 0 or either side is negative by throwing, which the
                // catch below logs.
                val parentWidth = parent.width - imageView.paddingLeft - imageView.paddingRight
                val parentHeight = parent.height - imageView.paddingTop - imageView.paddingBottom

                when (imageLayer.contentMode) {
                    "scaleAspectFit" -> {
                        // scaleAspectFit and scaleToFill decode the same way, but FIT_XY stretches
                        // to the view's bounds. scaleAspectFill uses fit(), which waits for the
                        // view's own size instead of the parent's, and center as well as any
                        // unknown mode shows the decoded bitmap unscaled in the middle.
                        request.centerInside()
                        request.resize(parentWidth, parentHeight)
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    "scaleToFill" -> {
                        request.centerInside()
                        request.resize(parentWidth, parentHeight)
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    "scaleAspectFill" -> {
                        request.centerCrop()
                        request.fit()
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    "center" -> {
                        request.centerInside()
                        request.resize(parentWidth, parentHeight)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                    }
                    else -> {
                        request.centerInside()
                        request.resize(parentWidth, parentHeight)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                    }
                }

                if (parentWidth > 0 && parentHeight > 0) {
                    request.into(imageView, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception) {
                            // The retry rebuilds the request from the start with network allowed,
                            // so the scale mode and target size are worked out again from the
                            // parent's size at that moment.
                            if (isOffline) setImageStyleConstant(url, parent, imageLayer, imageView, false)
                        }
                    })
                } else {
                    request.into(imageView, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                            if (isOffline) setImageStyleConstant(url, parent, imageLayer, imageView, false)
                        }
                    })
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * Debug backgrounds are drawn as inner borders 3px wide on all sides, so setPadding adds
     * nothing for them. A fully transparent background is replaced with a random color ANDed with
     * 0x55ffffff. The RGB bits are kept, and the alpha is cut to at most 0x55 (85 of 255), which
     * it is exactly when the random color is opaque.
     */
    private fun debugDrawable(backgroundColor: Int, borderColor: Int): Drawable {
        return if (Color.alpha(backgroundColor) != 0) {
            val drawable = TWXBorderDrawable(backgroundColor, borderColor, 3f, true, true, true, true)
            drawable.isInnerBorder = true
            drawable
        } else {
            val color = TWXColorKit.randomColor() and 0x55ffffff
            val drawable = TWXBorderDrawable(color, borderColor, 3f, true, true, true, true)
            drawable.isInnerBorder = true
            drawable
        }
    }

    /**
     * Remaps the line text, then either records only centering for a line that is just the
     * placeholder, or takes a text view from the pool. It fills in the text, font, colors and
     * alignment, places the view in one of the five containers, and sets line limits. textIndex
     * moves forward only when a view was used, and an inline icon is requested afterwards when the
     * placeholder was embedded in the text.
     */
    private fun onBindTextView(item: TWXContentItem?, line: TWXTextLine, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, index: Int, debugMode: Boolean): TextView? {
        var textView: TWXTextView? = null
        var hasIcon = false
        // Made fresh on every call, so margins, gravity and width from an earlier bind never carry
        // over. With no line layout, they stay at wrap size with zero margins.
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        var text = TWXString.remapString(line.text, texts)
        if (!text.equals(iconDownloadStatus, true)) {
            // Check if icon needs to be added
            if (text.contains(iconDownloadStatus, true)) {
                // contains above ignores case, but replace only removes occurrences that match the
                // token's case exactly.
                text = text.replace(iconDownloadStatus, "", false)
                hasIcon = true
            }

            // Get textview from pool or create new instance
            textView = if (this.textIndex < this.textViews.size) {
                this.textViews[this.textIndex]
            } else {
                TWXTextView(context).also {
                    it.id = View.generateViewId()
                    this.textViews.add(it)
                }
            }

            // Applied before the blank check, and with the default locale for upper and lower
            // case. Any other textTransform value leaves the text as it is.
            line.style?.let { style ->
                when (style.textTransform) {
                    "uppercase" -> text = text.toUpperCase(Locale.getDefault())
                    "lowercase" -> text = text.toLowerCase(Locale.getDefault())
                    "titlecase" -> text = TWXString.toTitleCase(text)
                }
            }

            // Check whether the text is blank
            var i = 0
            // Same scan as String.trim: any char with a code at or below a space counts as
            // whitespace. Example: "  ab " ends with i=2 and end=3, giving "ab"; "   " pushes i
            // past end to give an empty range; "" skips the loop with end -1 and gives
            // subSequence(0, 0).
            var end = text.length - 1
            var isFirst = true
            while (i <= end) {
                val c = if (isFirst) text[i] else text[end]
                val isWhiteSpace = c.toInt() <= ' '.toInt()
                if (isFirst) {
                    if (!isWhiteSpace)
                        isFirst = false
                    else
                        i++
                } else {
                    if (!isWhiteSpace)
                        break
                    else
                        end--
                }
            }

            // Only the check uses the trimmed range; the text that is shown keeps its surrounding
            // whitespace. A blank line gets a single space and INVISIBLE, so it still takes one
            // line's height in the container while showing nothing.
            if (text.subSequence(i, end + 1).toString().isEmpty()) {
                // Set blank as text replacement
                textView.visibility = View.INVISIBLE
                textView.text = " "
            } else {
                // Add text to textview
                textView.visibility = View.VISIBLE
                textView.text = text
            }

            // Default
            textView.gravity = Gravity.TOP

            // Add the style
            if (line.style != null) {
                val style = line.style!!

                if (debugMode) {
                    textView.background = debugDrawable(toColor(style.backgroundColor, Color.TRANSPARENT), Color.RED)
                } else {
                    textView.background = TWXBorderDrawable(
                            toColor(style.backgroundColor, Color.TRANSPARENT),
                            toColor(style.borderColor, Color.BLACK),
                            toPx(style.borderWidth).toFloat(),
                            style.isHasLeftBorder,
                            style.isHasRightBorder,
                            style.isHasTopBorder,
                            style.isHasBottomBorder)
                }

                textView.setTextColor(toColor(style.textColor, Color.BLACK))

                if (style.font != null) {
                    // The font size is reduced by 2, read as sp, converted to pixels and set in
                    // pixel units. Example: size 16 gives 14sp, which at a scaled density of 3.0
                    // is 42px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx((style.font!!.size - 2).toFloat()).toFloat())
                    val customFont = getCustomFont(style.font!!.id, fonts)
                    if (customFont != null) {
                        textView.typeface = customFont.getTypeface(context)
                    } else {
                        // Without a matching custom font, the font id is searched
                        // case-sensitively. Italic and bold set the style, and the first of thin,
                        // light, medium, bold or black found picks the family. Example:
                        // "display-light-italic" gives ITALIC on sans-serif-light; "title-bold"
                        // gives BOLD on sans-serif-bold.
                        val typefaceStyle = when {
                            (style.font!!.id!!.contains("italic") && style.font!!.id!!.contains("bold")) -> Typeface.BOLD_ITALIC
                            style.font!!.id!!.contains("italic") -> Typeface.ITALIC
                            style.font!!.id!!.contains("bold") -> Typeface.BOLD
                            else -> Typeface.NORMAL
                        }

                        val typeface = when {
                            style.font!!.id!!.contains("thin") -> Typeface.create("sans-serif-thin", typefaceStyle)
                            style.font!!.id!!.contains("light") -> Typeface.create("sans-serif-light", typefaceStyle)
                            style.font!!.id!!.contains("medium") -> Typeface.create("sans-serif-medium", typefaceStyle)
                            style.font!!.id!!.contains("bold") -> Typeface.create("sans-serif-bold", typefaceStyle)
                            style.font!!.id!!.contains("black") -> Typeface.create("sans-serif-black", typefaceStyle)
                            else -> Typeface.create("sans-serif", typefaceStyle)
                        }
                        textView.typeface = typeface
                    }
                } else {
                    // Without a font only the typeface is reset; the text size is not changed in
                    // this branch.
                    textView.typeface = Typeface.DEFAULT
                }

                // A null alignment counts as "left". For "justify" the text starts at the view's
                // start, and inter-word justification is turned on only from API 29 (Q), where
                // justificationMode exists.
                when (style.textAlignment ?: "left") {
                    "right" -> textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    "left" -> textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    "center" -> textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    "justify" -> {
                        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            textView.justificationMode = JUSTIFICATION_MODE_INTER_WORD
                        }
                    }
                    else -> {
                        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    }
                }

                // Extra spacing 0 with lineHeightMultiple as the multiplier, so 1.0 keeps the
                // font's normal line height.
                textView.setLineSpacing(0F, style.lineHeightMultiple.toFloat())
            } else {
                // Add empty background, text color, alignment and linespacing
                textView.setBackgroundColor(Color.TRANSPARENT)
                textView.setTextColor(Color.BLACK)
                textView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                textView.setLineSpacing(0F, 1F)
                textView.typeface = Typeface.DEFAULT
            }

            line.layout?.let { layout ->
                // Add padding and margin
                setPadding(textView, layout.padding)

                var hasStart = false
                var hasTop = false
                var hasEnd = false
                var hasBottom = false

                // Any non-null margin side counts as present here, 0.0 included. The icon binder,
                // by contrast, ignores sides that are 0.0.
                if (layout.margins != null) {
                    if (layout.margins!!.left != null) {
                        layoutParams.leftMargin = toPx(layout.margins!!.left!!)
                        hasStart = true
                    }

                    if (layout.margins!!.right != null) {
                        layoutParams.rightMargin = toPx(layout.margins!!.right!!)
                        hasEnd = true
                    }

                    if (layout.margins!!.bottom != null) {
                        layoutParams.bottomMargin = toPx(layout.margins!!.bottom!!)
                        hasBottom = true
                    }

                    if (layout.margins!!.top != null) {
                        layoutParams.topMargin = toPx(layout.margins!!.top!!)
                        hasTop = true
                    }
                }

                // centerHorizontally or margins on both sides center the view; an end margin alone
                // pushes it to the end; everything else starts at the start.
                if (layout.centerHorizontally) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    if (hasEnd && hasStart) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (hasEnd) {
                        layoutParams.gravity = Gravity.END
                    } else {
                        layoutParams.gravity = Gravity.START
                    }
                }

                // Apply layout width to layoutparams
                if (hasStart && hasEnd && !layout.centerHorizontally) {
                    layoutParams.width = LayoutParams.MATCH_PARENT
                } else {
                    layoutParams.width = LayoutParams.WRAP_CONTENT
                }

                // Add it to the container
                // For every collection viewholder, it is possible that different textlibary items will be added to this viewholder as subitems. Since we don't know which will be added, we can't calculate the layout/positioning beforehand. Because of this, we need to keep track of the vertical layouting on the run, to make sure we can position the text correctly and know when to add texts to which specific container successfully

                // If center on this line is not true
                if (!layout.centerVertically) {
                    // If there were no center views yet, or if this line comes after the last known center line
                    if (!textLayerHadCenter || index > lastCenterIndex) {
                        // If the textlayer has at least 1 center line
                        if (textLayerHasCenter) {
                            if (!textLayerHadCenter) {
                                // Before the center: a line with only a bottom margin, or a line following a center_top line, goes to center_top
                                if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadCenterTop) {
                                    recycleTextViewIfNeeded(textView, centerTopLayout!!)

                                    textLayerHadCenterTop = true
                                } else {
                                    // This is standard one of the top lines
                                    recycleTextViewIfNeeded(textView, topLayout!!)

                                    textLayerHadTop = true
                                }
                            } else if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadBottom) {
                                // After the center: a line with only a bottom margin, or a line following a bottom line, goes to bottom
                                recycleTextViewIfNeeded(textView, bottomLayout!!)

                                textLayerHadBottom = true
                            } else {
                                // Otherwise it goes to center_bottom
                                recycleTextViewIfNeeded(textView, centerBottomLayout!!)

                                textLayerHadCenterBottom = true
                            }
                        } else if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadBottom) {
                            // Textlayer has no center lines: a line with only a bottom margin, or a line following a bottom line, goes to bottom, in order to keep the order
                            recycleTextViewIfNeeded(textView, bottomLayout!!)

                            textLayerHadBottom = true
                        } else {
                            // Textlayer has no center lines, and this line should be added to the top container
                            textLayerHadTop = true

                            recycleTextViewIfNeeded(textView, topLayout!!)
                        }
                    } else {
                        // Lines up to the last center line stay in the center container
                        recycleTextViewIfNeeded(textView, centerLayout!!)

                        textLayerHadCenter = true
                    }
                } else {
                    recycleTextViewIfNeeded(textView, centerLayout!!)

                    textLayerHadCenter = true
                }

                // A numberOfLines of 0 means no limit; for example, 2 limits the view to two
                // lines, and the ellipsize set below cuts off the rest with an ellipsis.
                if (layout.numberOfLines == 0) {
                    textView.maxLines = Integer.MAX_VALUE
                } else {
                    textView.maxLines = layout.numberOfLines
                }

                // Stored for the next line's routing; icon lines write the same field, so text and
                // icon lines chain together.
                prevHadBottom = hasBottom

            } ?: run {
                // Without a layout, the padding comes only from the background's border widths and
                // the line count is unlimited.
                setPadding(textView, null)
                textView.maxLines = Integer.MAX_VALUE
            }
        } else {
            // Lines that only hold the icon placeholder still count for vertical centering
            line.layout?.let { layout ->
                if (layout.centerVertically) {
                    // An icon-only line that is centered still marks the center as started, so the
                    // lines after it are routed as following the center.
                    textLayerHadCenter = true
                }
            }
        }

        // Final settings for every text view used in this bind. The layout params are assigned
        // after routing; LinearLayout accepts these LinearLayout.LayoutParams.
        textView?.let {
            it.includeFontPadding = false
            it.ellipsize = TextUtils.TruncateAt.END
            it.layoutParams = layoutParams
            this.textIndex++
        }
        if (hasIcon) {
            includeIconInTextView(item, textView!!, line)
        }

        return textView
    }

    /**
     * Appends one space as the spot for the icon. Example: "Read" becomes "Read " with length 5,
     * so the callback gets start 4 and end 5, the range of that space, along with a
     * SpannableStringBuilder holding the same text. The callback runs through
     * TWXDatabaseHelper.executeTask with this holder and the text view.
     */
    private fun includeIconInTextView(item: TWXContentItem?, textView: TextView, line: TWXTextLine) {
        // Add the spacer at the end
        var text = textView.text.toString() + " "
        var startPosition = text.length - 1
        var contentBuilder = SpannableStringBuilder(textView.text.toString() + " ")
        var callback: IconInTextViewCallback? = null
        callback = IconInTextViewCallback(item, this, textView, line, contentBuilder, startPosition, text.length)
        TWXDatabaseHelper.executeTask(context, callback)
    }

    /**
     * Makes a view only for a line whose remapped text is exactly the placeholder and whose item
     * content type is a collection link, both compared case-insensitively. Every other line falls
     * through to the centering check at the end and returns null.
     */
    private fun onBindIconView(item: TWXContentItem?, line: TWXTextLine, texts: Map<String, String>?, index: Int, debugMode: Boolean): ImageView? {
        var imageView: ImageView? = null
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val text = TWXString.remapString(line.text, texts)

        if (text.equals(iconDownloadStatus, true)) {
            if (item!!.contentType.equals(collectionLink, true)) {

                imageView = if (this.iconIndex < this.iconViews.size) {
                    this.iconViews[this.iconIndex]
                } else {
                    ImageView(context).also {
                        it.id = View.generateViewId()
                        this.iconViews.add(it)
                    }
                }

                val density = context.resources.displayMetrics.density

                // spToDp converts with COMPLEX_UNIT_DIP, so the value is the font size times the
                // display density, truncated. Example: size 16 at density 2.0 gives 32. It is null
                // when the line has no style or no font.
                val fontSize = if (line.style != null && line.style!!.font != null) {
                    spToDp(line.style!!.font!!.size.toFloat())
                } else {
                    null
                }

                // The icon is set through a DownloadStatusIconCallback run as a TWXDatabaseHelper
                // task, not here.
                displayDownloadStatusIcon(item, imageView!!, fontSize)

                if (line.style != null) {
                    val style = line.style!!

                    if (debugMode) {
                        imageView!!.background = debugDrawable(toColor(style.backgroundColor, Color.TRANSPARENT), Color.RED)
                    } else {
                        imageView!!.background = TWXBorderDrawable(
                                toColor(style.backgroundColor, Color.TRANSPARENT),
                                toColor(style.borderColor, Color.BLACK),
                                toPx(style.borderWidth).toFloat(),
                                style.isHasLeftBorder,
                                style.isHasRightBorder,
                                style.isHasTopBorder,
                                style.isHasBottomBorder)
                    }

                    // The icon is tinted with the line's text color, black when none is set.
                    imageView!!.setColorFilter(toColor(style.textColor, Color.BLACK))

                    // Set the icon gravity from the text alignment
                    if (style.textAlignment != null) {
                        // These gravities last only when line.layout is null; the layout block
                        // below sets gravity again from margins and centering.
                        when (style.textAlignment ?: "left") {
                            "right" -> layoutParams.gravity = Gravity.END
                            "left" -> layoutParams.gravity = Gravity.START
                            "center" -> layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                            else -> {
                                layoutParams.gravity = Gravity.START
                            }
                        }
                    } else {
                        layoutParams.gravity = Gravity.START
                    }
                } else {
                    // Add empty background and textalignment
                    imageView!!.setBackgroundColor(Color.TRANSPARENT)
                    imageView!!.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                    imageView!!.setColorFilter(Color.GRAY)
                }

                if (line.layout != null) {
                    val layout = line.layout!!
                    // Add padding and margin
                    setPadding(imageView!!, layout.padding)


                    var hasStart = false
                    var hasTop = false
                    var hasEnd = false
                    var hasBottom = false

                    if (layout.margins != null) {
                        // Unlike text lines, a 0.0 margin does not count as present here. Example:
                        // left 0.0 and right 8.0 set only hasEnd, which gives END gravity and wrap
                        // width.
                        if (layout.margins!!.left != null && layout.margins!!.left != 0.0) {
                            layoutParams.leftMargin = toPx(layout.margins!!.left!!)
                            hasStart = true
                        }

                        if (layout.margins!!.right != null && layout.margins!!.right != 0.0) {
                            layoutParams.rightMargin = toPx(layout.margins!!.right!!)
                            hasEnd = true
                        }

                        if (layout.margins!!.bottom != null && layout.margins!!.bottom != 0.0) {
                            layoutParams.bottomMargin = toPx(layout.margins!!.bottom!!)
                            hasBottom = true
                        }

                        if (layout.margins!!.top != null && layout.margins!!.top != 0.0) {
                            layoutParams.topMargin = toPx(layout.margins!!.top!!)
                            hasTop = true
                        }
                    }

                    if (layout.centerHorizontally) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    } else {
                        if (hasEnd && hasStart) {
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        } else if (hasEnd) {
                            layoutParams.gravity = Gravity.END
                        } else {
                            layoutParams.gravity = Gravity.START
                        }
                    }

                    // Apply layout width to layoutparams
                    if (hasStart && hasEnd && !layout.centerHorizontally) {
                        layoutParams.width = LayoutParams.MATCH_PARENT
                    } else {
                        layoutParams.width = LayoutParams.WRAP_CONTENT
                    }

                    // Same routing as text lines, using the same markers, so icon lines and text
                    // lines of one layer are placed in a single ordered pass.
                    if (!layout.centerVertically) {
                        // If there were no center views yet, or if this line comes after the last known center line
                        if (!textLayerHadCenter || index > lastCenterIndex) {
                            // If the textlayer has at least 1 center line
                            if (textLayerHasCenter) {
                                if (!textLayerHadCenter) {
                                    // Before the center: a line with only a bottom margin, or a line following a center_top line, goes to center_top
                                    if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadCenterTop) {
                                        recycleImageViewIfNeeded(imageView!!, centerTopLayout!!)

                                        textLayerHadCenterTop = true
                                    } else {
                                        // This is standard one of the top lines

                                        recycleImageViewIfNeeded(imageView!!, topLayout!!)

                                        textLayerHadTop = true
                                    }
                                } else if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadBottom) {
                                    // After the center: a line with only a bottom margin, or a line following a bottom line, goes to bottom
                                    recycleImageViewIfNeeded(imageView!!, bottomLayout!!)

                                    textLayerHadBottom = true
                                } else {
                                    // Otherwise it goes to center_bottom
                                    recycleImageViewIfNeeded(imageView!!, centerBottomLayout!!)

                                    textLayerHadCenterBottom = true
                                }
                            } else if ((hasBottom && !hasTop && !prevHadBottom) || textLayerHadBottom) {
                                // Textlayer has no center lines: a line with only a bottom margin, or a line following a bottom line, goes to bottom, in order to keep the order
                                recycleImageViewIfNeeded(imageView!!, bottomLayout!!)

                                textLayerHadBottom = true
                            } else {
                                // Textlayer has no center lines, and this line should be added to the top container
                                textLayerHadTop = true

                                recycleImageViewIfNeeded(imageView!!, topLayout!!)
                            }
                        } else {
                            // Lines up to the last center line stay in the center container
                            recycleImageViewIfNeeded(imageView!!, centerLayout!!)

                            textLayerHadCenter = true
                        }
                    } else {
                        recycleImageViewIfNeeded(imageView!!, centerLayout!!)

                        textLayerHadCenter = true
                    }

                    prevHadBottom = hasBottom
                } else {
                    // Without a layout, the icon's padding comes only from its background's border
                    // widths.
                    setPadding(imageView!!, null)
                }
                imageView!!.layoutParams = layoutParams

                this.iconIndex++
                return imageView
            }
        }

        // Lines without an icon view still count for vertical centering
        line.layout?.let { layout ->
            if (layout.centerVertically) {
                textLayerHadCenter = true
            }
        }
        return imageView
    }

    /**
     * A view can have only one parent, and addView throws when the child still has one, so the
     * view is detached first. Appending puts it at the end of its new container, which keeps the
     * containers in line order because every line is re-added on each bind.
     */
    private fun recycleTextViewIfNeeded(textView: TextView, parent: ViewGroup) {
        if (textView.parent != null) {
            // remove the textView from the old container
            val previousContainer = textView.parent as ViewGroup
            previousContainer.removeView(textView)
            // add the textView to the new container
            parent.addView(textView)
        } else {
            // add the textView to the new container
            parent.addView(textView)
        }
    }

    /**
     * Same detach-then-append step as for text views, used for download status icons.
     */
    private fun recycleImageViewIfNeeded(imageView: ImageView, parent: ViewGroup) {
        if (imageView.parent != null) {
            // remove the imageView from the old container
            val previousContainer = imageView.parent as ViewGroup
            previousContainer.removeView(imageView)
            // add the imageView to the new container
            parent.addView(imageView)
        } else {
            // add the imageView to the new container
            parent.addView(imageView)
        }
    }

    /**
     * Reuses the pooled container at constraintIndex and looks up its five LinearLayouts by
     * resource id, or builds a new container with five vertical LinearLayouts of constraint-driven
     * width and wrapped height. The fixed ids are reused in every container; findViewById searches
     * only inside the given container, so they do not collide. Where the five sit is left to the
     * ConstraintSet chosen after the lines are bound.
     */
    private fun onBindContainer(isSameStyle: Boolean, layer: TWXTextLayer, set: ConstraintSet, debugMode: Boolean): ConstraintLayout {
        var constraintLayout: ConstraintLayout
        // Get the correct ConstraintLayout
        if (this.constraintIndex < this.constriantLayouts.size) {
            constraintLayout = this.constriantLayouts[this.constraintIndex]
            topLayout = constraintLayout.findViewById(R.id.top_container)
            centerTopLayout = constraintLayout.findViewById(R.id.center_top_container)
            centerLayout = constraintLayout.findViewById(R.id.center_container)
            centerBottomLayout = constraintLayout.findViewById(R.id.center_bottom_container)
            bottomLayout = constraintLayout.findViewById(R.id.bottom_container)
        } else {
            // Make constraintlayout instance with all the correct LinearLayouts and add it to constraint layouts array
            constraintLayout = ConstraintLayout(this.context)
            constraintLayout.id = View.generateViewId()

            centerTopLayout = LinearLayout(context)
            centerTopLayout!!.id = R.id.center_top_container
            // BOTTOM gravity packs center-top lines against its lower edge, toward the center; the
            // bottom container does the same against the cell's lower edge.
            centerTopLayout!!.gravity = Gravity.BOTTOM
            centerTopLayout!!.orientation = LinearLayout.VERTICAL

            centerBottomLayout = LinearLayout(context)
            centerBottomLayout!!.id = R.id.center_bottom_container
            centerBottomLayout!!.orientation = LinearLayout.VERTICAL

            centerLayout = LinearLayout(context)
            centerLayout!!.id = R.id.center_container
            centerLayout!!.orientation = LinearLayout.VERTICAL

            topLayout = LinearLayout(context)
            topLayout!!.id = R.id.top_container
            topLayout!!.orientation = LinearLayout.VERTICAL

            bottomLayout = LinearLayout(context)
            bottomLayout!!.orientation = LinearLayout.VERTICAL
            bottomLayout!!.gravity = Gravity.BOTTOM
            bottomLayout!!.id = R.id.bottom_container

            constraintLayout!!.addView(topLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
            constraintLayout!!.addView(centerTopLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
            constraintLayout!!.addView(centerLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
            constraintLayout!!.addView(centerBottomLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
            constraintLayout!!.addView(bottomLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

            this.constriantLayouts.add(constraintLayout)
        }

        // Removing first (which does nothing for a container not yet attached) and then adding
        // moves the container to the end of the root's children, after the images bound earlier in
        // this pass.
        baseView!!.removeView(constraintLayout)
        baseView.addView(constraintLayout)

        // Set the container backgrounds
        if (debugMode) {
            topLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.YELLOW)
            centerTopLayout!!.background = debugDrawable(Color.TRANSPARENT, 0xFFFF00FF.toInt())
            centerLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#800080"))
            centerBottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffc3a0"))
            bottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffa5ff"))

            constraintLayout.background = debugDrawable(toColor(layer.backgroundColor, Color.TRANSPARENT), TWXColorKit.parseColor("#065535"))
        } else {
            topLayout!!.background = null
            centerTopLayout!!.background = null
            centerLayout!!.background = null
            centerBottomLayout!!.background = null
            bottomLayout!!.background = null

            constraintLayout.setBackgroundColor(this.toColor(layer.backgroundColor, Color.TRANSPARENT))
        }

        // Inner container padding is reset to zero, since their backgrounds were just cleared or
        // set to inner borders. The layer's padding and constraints are applied only when the
        // style changed.
        if (!isSameStyle) {
            setPadding(centerTopLayout!!, null)
            setPadding(centerBottomLayout!!, null)
            setPadding(centerLayout!!, null)
            setPadding(topLayout!!, null)
            setPadding(bottomLayout!!, null)

            setPadding(constraintLayout, layer.padding)
            layoutLayer(layer, constraintLayout.id, set)
        }

        this.constraintIndex++

        return constraintLayout
    }

    /**
     * Writes "" into a null position on the layer object itself. All four sides are tied to the
     * parent, and then the position picks which dimension becomes a fraction of the parent.
     * Example: "right" with relativeSize 0.3 gives 30% width, full height and a horizontal bias of
     * 1, so the view sits flush right. Any other position, including "", is laid out like "left".
     */
    private fun layoutLayer(layer: TWXBaseLayer, viewId: Int, set: ConstraintSet) {
        if (layer.position == null) {
            layer.position = ""
        }

        set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        when (layer.position) {
            "left" -> {
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 0f)
            }
            "right" -> {
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 1f)
            }
            "top" -> {
                set.constrainWidth(viewId, 0)
                set.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                set.setVerticalBias(viewId, 0f)
            }
            "bottom" -> {
                set.constrainWidth(viewId, 0)
                set.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                set.setVerticalBias(viewId, 1f)
            }
            else -> {
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 0f)
            }
        }
    }

    /**
     * Adds the border widths of a TWXBorderDrawable that is not an inner border to the inset of
     * each side, then converts each sum with toPx. Example: no border and a left inset of 8.0 give
     * toPx(8.0) on the left and 0 elsewhere; null insets leave only the border part.
     */
    private fun setPadding(v: View, insets: TWXInsets?) {
        var leftPadding = 0.0
        var topPadding = 0.0
        var rightPadding = 0.0
        var bottomPadding = 0.0

        if (v.background is TWXBorderDrawable) {
            val border = v.background as TWXBorderDrawable
            if (!border.isInnerBorder) {
                leftPadding += border.leftBorderWidth
                topPadding += border.topBorderWidth
                rightPadding += border.rightBorderWidth
                bottomPadding += border.bottomBorderWidth
            }
        }

        if (insets?.left != null) {
            leftPadding += insets.left!!
        }

        if (insets?.right != null) {
            rightPadding += insets.right!!
        }

        if (insets?.top != null) {
            topPadding += insets.top!!
        }

        if (insets?.bottom != null) {
            bottomPadding += insets.bottom!!
        }

        v.setPadding(
                toPx(leftPadding),
                toPx(topPadding),
                toPx(rightPadding),
                toPx(bottomPadding)
        )
    }

    /**
     * A null color gives the default. Otherwise TWXColorKit.parseColor gets the hex string, the
     * default and the alpha.
     */
    internal fun toColor(color: TWXColor?, defaultColor: Int): Int {
        return color?.let { TWXColorKit.parseColor(it.hex!!, defaultColor, it.alpha) } ?: defaultColor
    }

    /**
     * null and 0.0 give 0 without calling TWXPixelKit; every other value, negatives included, goes
     * through scaledPixel.
     */
    protected fun toPx(value: Double?): Int {
        return if (value == null || value == 0.0) {
            0
        } else {
            TWXPixelKit.scaledPixel(value.toFloat(), context)
        }
    }

    /**
     * Uses the scaled density (display density times the user's font scale) and truncates.
     * Example: 14sp at a scaled density of 2.625 is 36.75, which becomes 36.
     */
    protected fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    }

    /**
     * Despite its name, this converts with COMPLEX_UNIT_DIP, so the result is the value times the
     * display density, truncated.
     */
    private fun spToDp(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, context.resources.displayMetrics).toInt()
    }

    /**
     * Walks from the last entry down to startPoint, so removeAt never shifts an entry that is
     * still to be visited. Example: five views with startPoint 3 remove entries 4 and 3 and leave
     * a pool of three. A startPoint at or past the size does nothing.
     */
    private fun <T : View> cleanUpView(views: MutableList<T>, startPoint: Int, hardCleanup: Boolean) {
        val startIndex = startPoint
        if (startIndex < views.size) {
            for (i in views.size - 1 downTo startIndex) {
                if (hardCleanup) {
                    views[i].run {
                        if (this.parent != null) {
                            (this.parent as ViewGroup).removeView(this)
                        }
                        views.removeAt(i)
                    }
                } else {
                    views[i].run {
                        if (this.parent != null) {
                            (this.parent as ViewGroup).removeView(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds no work and reports false to its caller.
     */
    fun onUnbind(): Boolean {
        return false
    }

    /**
     * The callback gets the item, this holder, the icon view and the optional size, and runs as a
     * TWXDatabaseHelper task.
     */
    private fun displayDownloadStatusIcon(item: TWXContentItem, iconView: ImageView, fontSize: Int?) {
        val callback = DownloadStatusIconCallback(item, this, iconView, fontSize)
        TWXDatabaseHelper.executeTask(context, callback)
    }

    /**
     * Renders the vector into an ARGB_8888 bitmap at its intrinsic pixel size, with the drawable's
     * bounds set to fill the whole canvas. Bitmap.createBitmap throws an IllegalArgumentException
     * when either intrinsic dimension is 0 or less, as for a drawable without a declared size.
     */
    open fun getBitmap(vectorDrawable: VectorDrawable): Bitmap? {
        val bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }

}
