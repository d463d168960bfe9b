/*
 * Shows a page background in an ImageView stretched to its bounds, loading it with Picasso from a
 * URL that the adapter's listener builds for the current scale. onBind must run first, since it
 * stores the adapter and element that every later reload reads. Pause and reset drop the bitmap
 * only while the page is not visible, and resume and the end of a rescale reload it as if visible.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

// Set to "true" to tint the fallback drawables while debugging layouts
private const val SHOW_DEBUG_COLORS = "false"

class TWXBackgroundViewHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXBackgroundImage>(context, ImageView(context)) {

    /**
     * Set only in onBind, before image is assigned, so reloads from resume or rescale find it
     * non-null.
     */
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var image: TWXBackgroundImage? = null
    var callback: Callback? = null
    override fun getId(): String = "background"

    init {
        baseView?.scaleType = ImageView.ScaleType.FIT_XY
    }

    override fun onBackgroundIsLoaded() {

    }

    override fun onDestroy() {
        baseView!!.setImageDrawable(null)
    }

    /**
     * Loads only when the element has positive size and visible is true; otherwise the view shows
     * a transparent colour, or translucent blue with the debug flag.
     */
    private fun loadImage(visible: Boolean, bgImage: TWXBackgroundImage) {
        if (bgImage.width > 0.0 && bgImage.height > 0.0 && visible) {

            // These policies skip reading from and writing to the disk cache, so each load fetches
            // the URL again.
            val creator = Picasso.get().load(adapter!!.listener.getBackgroundUrl(bgImage, adapter!!.scale))
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)

            // Opaque backgrounds decode as RGB_565, half the memory of ARGB_8888, at high
            // priority; transparent ones keep their alpha channel.
            if (!bgImage.isTransparent) {
                creator
                        .config(Bitmap.Config.RGB_565)
                        .priority(Picasso.Priority.HIGH)
            } else {
                creator
                        .config(Bitmap.Config.ARGB_8888)
                        .priority(Picasso.Priority.NORMAL)
            }
            // Reloading the same element keeps the current drawable on screen until the new bitmap
            // arrives.
            if (bgImage == image) {
                creator.placeholder(baseView!!.drawable)
            } else {
                creator.placeholder(R.drawable.empty_drawable)
            }
            val just_error_drawable = ColorDrawable()
            if (SHOW_DEBUG_COLORS == "true") {
                just_error_drawable.color = Color.argb(80, 255, 0, 0)
            } else {
                just_error_drawable.color = Color.TRANSPARENT
            }
            // The request is resized to the scaled pixel size; if either side scales to zero or
            // less, no request is made and only the callback, if set, gets an error.
            if (adapter!!.scale.let { bgImage.getHeight(it) } > 0 && adapter!!.scale.let { bgImage.getWidth(it) } > 0) {
                creator
                        .error(just_error_drawable)
                        .resize(bgImage.getWidth(adapter!!.scale), bgImage.getHeight(adapter!!.scale)
                        )
                if (callback != null) creator.into(baseView, callback) else creator.into(baseView)
            } else {
                if (callback != null) callback!!.onError(RuntimeException("HEIGHT OR WIDTH IS NULL"))
            }
        } else {
            val just_error_drawable = ColorDrawable()
            if (SHOW_DEBUG_COLORS == "true") {
                just_error_drawable.color = Color.argb(80, 0, 0, 255)
            } else {
                just_error_drawable.color = Color.TRANSPARENT
            }
            baseView!!.setImageDrawable(just_error_drawable)
        }
    }

    override fun onBind(element: TWXBackgroundImage?, adapter: TWXArticleRecyclerPageAdapter?, isDebuggable: Boolean) {
        super.onBind(element, adapter, isDebuggable)
        baseView!!.elevation = element!!.getElevation(adapter!!.getMediaHolder()).toFloat()
        this.adapter = adapter
        // A different element clears the old picture so it is not kept as the new one's
        // placeholder.
        if (image != element) {
            baseView!!.setImageDrawable(null)
        }
        loadImage(adapter.isPageVisible, element)
        // Assigned after loading so loadImage still compares against the previously bound element.
        image = element
    }

    override fun onUnBind() {}

    /**
     * Frees the bitmap only for pages off screen; a visible page keeps its picture.
     */
    override fun onPause() {
        adapter?.run {
            if (!adapter!!.isPageVisible) {
                baseView?.run {
                    baseView!!.setImageDrawable(null)
                }

            }
        }
    }

    override fun onResume() {
        image?.run {
            loadImage(true, image!!)
        }
    }

    override fun onReset(animate: Boolean, caller: Any?) {
        adapter?.run {
            if (!adapter!!.isPageVisible) {
                baseView?.run {
                    baseView!!.setImageDrawable(null)
                }
            }
        }
    }

    override fun onStartRescale() {}
    /**
     * Reloads at the adapter's current scale so the bitmap is resized to the new dimensions.
     */
    override fun onEndRescale() {
        image?.run {
            loadImage(true, image!!)
        }
    }

    interface Listener {
        fun getBackgroundUrl(background: TWXBackgroundImage?, scale: Double): String?
    }
}
