/*
 * Wraps a multistate view in a relative layout with a row of indicator dots along the bottom, and
 * keeps the dots in step with the page the inner view reports. setMultistate passes the model on
 * to the inner view. After layout it sizes and centers that view, stores the active and inactive
 * colors, and rebuilds one dot per state. The inner view then calls onNewPage, which repaints
 * every dot with the stored colors. Dots exist only after setMultistate has run, so until then
 * onNewPage finds no children and does nothing.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import kotlin.math.floor

/**
 * Container for multi state views.
 * This container holds the [TWXMultistateView] and an indicator dots bar.
 */
class TWXMultistateContainer(
    context: Context?,
    onAnalyticEventListener: TWXCallbackAnalyticEvent,
    twxWebViewListener: TWXWebViewListener,
    fileContentRepositoryName: String,
    fileFontRepositoryName: String
) : RelativeLayout(context), TWXMultistateView.OnNewPageListener {

    /**
     * A null context throws here, even though the constructor accepts a nullable one.
     */
    val multistateView: TWXMultistateView = TWXMultistateView(
        context!!, onAnalyticEventListener, twxWebViewListener, fileContentRepositoryName, fileFontRepositoryName
    )
    private val indicatorBar: LinearLayout = LinearLayout(context)
    /**
     * Both colors stay 0 until setMultistate resolves them; onNewPage reads them on every page
     * change.
     */
    private var inactiveColor: Int = 0
    private var activeColor: Int = 0

    init {
        indicatorBar.setGravity(Gravity.CENTER)
        indicatorBar.orientation = LinearLayout.HORIZONTAL
        // Registers this container so page changes from the inner view reach onNewPage.
        multistateView.setNewPageListener(this)
        val indicatorHeight = resources.getDimensionPixelSize(R.dimen.indicator_height)

        val indicatorLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight)
        indicatorLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
        addView(multistateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the multistate view, so the bar draws on top of it, pinned to the bottom
        // edge.
        addView(indicatorBar, indicatorLayoutParams)
    }

    fun setMultistate(multistate: TWXMultistate, listener: TWXArticleRecyclerPageAdapter.AdapterListener?, pageNumber: Int, scale: Double) {
        multistateView.setMultistate(multistate, listener, pageNumber)
        multistateView.scale = scale
        val indicatorVisibility = multistate.scrollViewIndicatorOpacity

        // Deferred until after layout, so width and height hold measured sizes rather than 0.
        this.post {
            try {
                // This equals width minus the state width whenever the container is at least that
                // wide. Example: width 1000 and state width 300 give 100 + 2*300 = 700, so 350 on
                // each side centers it. A narrower container gives a negative value, and a state
                // width of 0 makes the modulo throw, which the catch below logs.
                val additionalWidth =
                    width % multistate.getWidth(scale) + (floor(width.toDouble() / multistate.getWidth(scale)).toInt() - 1) * multistate.getWidth(scale)
                val additionalHeight =
                    height % multistate.getHeight(scale) + (floor(height.toDouble() / multistate.getHeight(scale)).toInt() - 1) * multistate.getHeight(scale)
                val layoutParams = LayoutParams(multistate.getWidth(scale), multistate.getHeight(scale))
                layoutParams.bottomMargin = additionalHeight / 2
                layoutParams.topMargin = additionalHeight / 2
                layoutParams.leftMargin = additionalWidth / 2
                layoutParams.rightMargin = additionalWidth / 2
                multistateView.layoutParams = layoutParams
            } catch (e: Exception) {
                Log.e(javaClass.name, e.message!!)
            }
        }

        // The one-argument parseColor returns 0 for empty or unparsable input.
        inactiveColor = parseColor(multistate.scrollViewIndicatorInactiveColor)
        activeColor = parseColor(multistate.scrollViewIndicatorActiveColor)

        // The bar background takes its alpha from the model's indicator opacity.
        indicatorBar.setBackgroundColor(parseColor(multistate.scrollViewIndicatorBackgroundColor, indicatorVisibility))
        // Clears old dots so repeated calls do not pile them up.
        indicatorBar.removeAllViews()
        if (multistate.isShowScrollViewIndicator) {
            var counter = 0
            // Runs once per state; an empty states list adds no dots, but the bar is still made
            // visible.
            while (counter <= multistate.states.size - 1) {
                counter++
                val imageView = ImageView(context)
                imageView.setLayerType(View.LAYER_TYPE_NONE, null)
                val shape = ShapeDrawable(OvalShape())
                val diameter = resources.getDimensionPixelSize(R.dimen.dot_diameter)
                // Every dot starts inactive; onNewPage later paints the current one with
                // activeColor.
                shape.paint.color = inactiveColor
                shape.intrinsicHeight = diameter
                shape.intrinsicWidth = diameter
                imageView.setImageDrawable(shape)

                val containerParams = LinearLayout.LayoutParams(diameter, diameter)
                containerParams.leftMargin = resources.getDimensionPixelSize(R.dimen.padding_indicator)
                containerParams.rightMargin = resources.getDimensionPixelSize(R.dimen.padding_indicator)
                containerParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.padding_indicator)
                containerParams.topMargin = resources.getDimensionPixelSize(R.dimen.padding_indicator)
                indicatorBar.addView(imageView, containerParams)
            }

            indicatorBar.visibility = View.VISIBLE
        } else {
            indicatorBar.visibility = View.GONE
        }
    }

    /**
     * Opacity is scaled to an alpha byte, so 0.5 gives 127. Any empty or bad color string becomes
     * 0, which here yields black at that alpha.
     */
    private fun parseColor(color: String?, opacity: Double): Int {
        var calculatedColor: Int
        try {
            calculatedColor = parseColor(color)
            calculatedColor = Color.argb(
                (opacity * 255).toInt(),
                Color.red(calculatedColor), Color.green(calculatedColor), Color.blue(
                    calculatedColor
                )
            )
        } catch (e: Exception) {
            calculatedColor = Color.argb(0, 0, 0, 0)
        }
        return calculatedColor
    }

    private fun parseColor(colorStr: String?): Int {
        // An empty string returns 0 from the whole function right away.
        var color = if (TextUtils.isEmpty(colorStr)) {
            return 0
        } else if (colorStr!!.startsWith("#")) {
            colorStr
        } else {
            "#$colorStr"
        }
        // Treats "0" or "#0" as white.
        color = if (color == "#0") "#FFFFFF" else color
        try {
            // Color.parseColor throws for unknown formats; that is swallowed and 0 is returned.
            return Color.parseColor(color)
        } catch (e: Exception) {
        }

        return 0
    }

    fun setRecycledViewPool(recycledViewPool: RecyclerView.RecycledViewPool?) {
        multistateView.setRecycledViewPool(recycledViewPool)
    }

    /**
     * Dot index matches page index. A page outside 0 until childCount leaves every dot inactive.
     * Each call builds a fresh drawable for every dot.
     */
    override fun onNewPage(page: Int) {
        val childCount = indicatorBar.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = indicatorBar.getChildAt(i)
                if (child is ImageView) {
                    val shape = ShapeDrawable(OvalShape())
                    val diameter = resources.getDimensionPixelSize(R.dimen.dot_diameter)
                    shape.intrinsicHeight = diameter
                    shape.intrinsicWidth = diameter

                    if (page == i) {
                        shape.paint.color = activeColor
                    } else {
                        shape.paint.color = inactiveColor
                    }
                    child.setImageDrawable(shape)
                }
            }
        }
    }
}
