/*
 * Acts as a one-shot layout listener that finds the title bar's overflow button by its content
 * description. It tints the button with the project's nav bar tint color, falling back to the
 * reader-setting default, and sets the button's minimum width to 50dp. It then unregisters itself
 * from the observer it was given.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit

/**
 * Overrides the color of the right buttons on the titlebar
 */
internal class OverflowButtonColorListener(
    private val decorView: ViewGroup,
    private val overflowDescription: String,
    private val activity: TWXBaseCollectionActivity,
    private val viewTreeObserver: ViewTreeObserver
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val outViews = ArrayList<View>()
        decorView.findViewsWithText(
            outViews, overflowDescription,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
        )
        // Before the overflow button is laid out, nothing matches. The listener then stays
        // registered and tries again on the next layout pass.
        if (outViews.isEmpty()) {
            return
        }
        // Only the first match is used. If that match is not an AppCompatImageView, the tint and
        // width are skipped, but the listener still unregisters.
        val overflow = outViews[0] as? AppCompatImageView

        var overflowColor: Int = TWXReaderSettings.navBarTintColor()
        if (activity.project != null) {
            // When a project is loaded, its color replaces the reader-setting default.
            overflowColor = TWXColorKit.parseColor(activity.project!!.navBarTintColor)
        }
        overflow?.setColorFilter(overflowColor)
        overflow?.setMinimumWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50f,
                activity.resources.displayMetrics
            ).toInt()
        )

        // Removing the listener stops the search from running again on every later layout pass.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
