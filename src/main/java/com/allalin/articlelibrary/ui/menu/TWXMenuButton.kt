/*
 * Image button that shows a drawable tinted with the given color and carries a content
 * description; TWXMenuView builds its bottom-bar actions from it.
 */
package com.allalin.articlelibrary.ui.menu

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageButton

import com.allalin.articlelibrary.kits.TWXDrawableKit

class TWXMenuButton(
    context: Context?,
    drawableId: Drawable?,
    appTintColor: Int,
    contentDescription: String?
) : AppCompatImageButton(context!!) {

    init {
        setImageDrawable(
            drawableId
        )
        this.contentDescription = contentDescription

        TWXDrawableKit.setTintColor(this.drawable, appTintColor)
        // Resource id 0 removes the default button background, so only the tinted icon shows.
        this.setBackgroundResource(0)
    }
}
