/*
 * A progress bar coloured with the app tint from reader settings. All three constructors call
 * init, which sets the range to 0 through 100 and applies the tint, and callers can recolour the
 * bar later through setBarTintColor.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

internal class TWXProgressView : ProgressBar{

    constructor(context: Context?) : super(context){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle){
        init()
    }

    private fun init(){
        max = 100
        setBarTintColor(TWXReaderSettings.appTintColor())
    }

    /**
     * Covers both modes: progressTintList colours the determinate bar, and an SRC_IN filter
     * recolours the indeterminate drawable while keeping its shape.
     */
    fun setBarTintColor(tintColor: Int){
        progressTintList = android.content.res.ColorStateList.valueOf(tintColor)

        val porterDuffColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            tintColor,
            BlendModeCompat.SRC_IN
        )
        this.indeterminateDrawable.colorFilter = porterDuffColorFilter
    }

}
