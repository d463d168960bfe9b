/*
 * Builds a button showing its label in the app tint colour from reader settings, in the bold base
 * font at 14sp, sized by TWXPixelKit.scaledPixel from 300 by 44 units.
 */
package com.allalin.articlelibrary.ui.base

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXFontKit
import com.allalin.articlelibrary.kits.TWXPixelKit

@SuppressLint("ViewConstructor")
internal class TWXButton(context: Context, label: String?) : androidx.appcompat.widget.AppCompatButton(context){

    init {
        this.text = label
        this.setTextColor(TWXReaderSettings.appTintColor())
        this.textSize = 14f
        this.setTypeface(null, TWXFontKit.boldBaseFontTypeFace())
        this.width = TWXPixelKit.scaledPixel(300f, context)
        this.height = TWXPixelKit.scaledPixel(44f, context)
        // Resource id 0 clears the default button background, so only the tinted text shows.
        this.setBackgroundResource(0)
    }

}
