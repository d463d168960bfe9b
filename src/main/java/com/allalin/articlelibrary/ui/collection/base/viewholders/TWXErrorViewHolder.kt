/*
 * Shows a centered "nothing here" text from string resources inside the holder's RelativeLayout,
 * as a simple error cell.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import com.allalin.articlelibrary.R
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

class TWXErrorViewHolder(itemView: RelativeLayout, context: Context) :
    TWXBaseViewHolder<RelativeLayout>(context, itemView) {
    init {
        val textView = TextView(context)
        textView.text = context.resources.getText(R.string.error_view_nothing_here)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // CENTER_IN_PARENT with WRAP_CONTENT sizing keeps the message centered whatever size the
        // cell has.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.baseView?.addView(
            textView,
            params
        )
    }
}
