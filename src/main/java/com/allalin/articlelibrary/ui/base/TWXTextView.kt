/*
 * A text view that stores the last value passed to setMaxLines in realMaxLines. Each constructor
 * applies !! to the context before calling the superclass, so a null context throws
 * NullPointerException.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

internal class TWXTextView : androidx.appcompat.widget.AppCompatTextView{
    private var realMaxLines = 0

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        realMaxLines = maxLines
    }

    override fun post(action: Runnable): Boolean {
        return super.post(action)
    }

}
