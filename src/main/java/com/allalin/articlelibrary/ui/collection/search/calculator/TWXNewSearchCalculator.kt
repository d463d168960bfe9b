/*
 * Supplies one fixed cell style for every search result position and never keeps a position on
 * screen. A null cellStyle gives null everywhere.
 */
package com.allalin.articlelibrary.ui.collection.search.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

/**
 * Search Calculator
 */

class TWXNewSearchCalculator(context: Context, private val cellStyle: TWXIStyle?) : TWXNewBaseCalculator(context) {

    override fun getItemStyle(position: Int): TWXIStyle? = cellStyle

    override fun keepOnScreen(position: Int): Boolean = false

}
