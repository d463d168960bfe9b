/*
 * Creates a text label at 14sp that uses the base font style supplied by TWXFontKit.
 */
package com.allalin.articlelibrary.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import com.allalin.articlelibrary.kits.TWXFontKit

@SuppressLint("ViewConstructor")
internal class TWXLabel(context: Context, text: String?) : androidx.appcompat.widget.AppCompatTextView(context){

    init {
        this.text = text
        this.textSize = 14f
        this.setTypeface(null, TWXFontKit.baseFontTypeFace())
        // Text that is too long is cut in the middle with an ellipsis, so its start and end stay
        // visible.
        this.ellipsize = android.text.TextUtils.TruncateAt.MIDDLE
    }

}
