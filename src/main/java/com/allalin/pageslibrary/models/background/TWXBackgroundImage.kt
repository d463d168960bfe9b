/*
 * Models a page background image element whose bounds go to the base element with false as the
 * last flag, while the extra integer fields are only stored here for other code to read. A view
 * holder uses its elevation for the view's elevation and uses isTransparent to pick the bitmap
 * format.
 */
package com.allalin.pageslibrary.models.background

import androidx.annotation.Keep
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement

@Keep
class TWXBackgroundImage constructor(id: String,
                                     top: Double,
                                     bottom: Double,
                                     left: Double,
                                     right: Double,
                                     val x: Int,
                                     val y: Int,
                                     val splitWidth: Int,
                                     val splitHeight: Int,
                                     val horizontalTimes: Int,
                                     val verticalTimes: Int) :
        TWXTwixlElement(id, top, bottom, left, right, false) {

    /**
     * Negative values for every named container kind keep the background below elements with zero
     * or positive elevation, such as the web viewer's 4, 18 or 10.
     */
    override fun getElevation(parent: TWXMediaHolder?): Int {
        return when (parent) {
            is TWXPage -> {
                -5
            }
            is TWXState -> {
                -1
            }
            is TWXScrollable -> {
                -3
            }
            else -> {
                0
            }
        }
    }

    var isTransparent = false
    var parent: TWXMediaHolder? = null
}
