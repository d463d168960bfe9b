/*
 * A LinearLayout that, in both its intercept pass and its own touch handling, calls
 * TWXViewHelper.requestDisallowHorizontalViews with true and then returns LinearLayout's usual
 * result unchanged.
 */
package com.allalin.pageslibrary.views.movie

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.allalin.pageslibrary.helper.TWXViewHelper

/**
 * Container that keeps horizontal parent views from taking over its touches.
 */

class TWXBottomContainer : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Making the call here as well as in onTouchEvent covers touches that land on a child and may
     * never reach this container's onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onTouchEvent(event)
    }
}
