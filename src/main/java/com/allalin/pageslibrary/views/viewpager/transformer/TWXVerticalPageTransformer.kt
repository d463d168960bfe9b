package com.allalin.pageslibrary.views.viewpager.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * PageTransformer for vertical scrolling ViewPager.
 */
class TWXVerticalPageTransformer : ViewPager.PageTransformer {
    /**
     * Position is the page's offset from the centre in page widths: 0 is fully shown, -1 is one
     * page before and 1 is one page after.
     */
    override fun transformPage(view: View, position: Float) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // Pages within one page of the centre stay opaque so the incoming and outgoing pages
            // are both drawn during a swipe.
            view.alpha = 1f

            // Counteract the default slide transition
            view.translationX = view.width * -position

            // set Y position to swipe in from top
            val yPosition = position * view.height
            // At position 1 the page sits one full height below, and at -1 one full height above,
            // so pages move vertically instead of sideways.
            view.translationY = yPosition
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }
}
