/*
 * Models a button area with normal and click strings and the actions it runs, in the order they
 * were added.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXButton(
    id: String, top: Double, bottom: Double, left: Double, right: Double
) : TWXTwixlElement(id, top, bottom, left, right, false), Serializable {

    val actions: ArrayList<TWXAction>
    var normal: String
    private var normalIsVisible: Boolean = false
    var click: String

    val isValid: Boolean
        get() = isValidWidthHeight

    init {
        actions = ArrayList()
        normal = ""
        click = ""
    }

    fun addAction(action: TWXAction) {
        actions.add(action)
    }

    fun reset() {
        normalIsVisible = true
    }

    /**
     * Page or state 21, scrollable 12, otherwise 0, matching actions on pages but one level above
     * them in states.
     */
    override fun getElevation(parent: TWXMediaHolder?): Int {
        return if (parent is TWXPage || parent is TWXState) 21 else if (parent is TWXScrollable) 12 else 0
    }
}
