/*
 * Defines the lifecycle contract that every article page view holder implements: bind and unbind,
 * destroy, reset, pause and resume, background load and rescale callbacks. The untyped onBind
 * casts its element to the holder's own element type and forwards it to the typed onBind, whose
 * default does nothing.
 */
package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXTwixlElement

abstract class TWXBaseArticleViewHolder<N : View, T : TWXTwixlElement> protected constructor(
    context: Context,
    baseView: N) : TWXBaseViewHolder<N>(context, baseView) {

    abstract fun getId(): String

    abstract fun onDestroy()

    abstract fun onUnBind()

    abstract fun onReset(animated: Boolean, sender: Any?)

    abstract fun onBackgroundIsLoaded()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStartRescale()

    abstract fun onEndRescale()

    open fun onBind(element: Any, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        // Because of erasure, this cast to T is unchecked, so an element of the wrong type is not
        // rejected here; the failure appears only where the subclass uses it as T.
        onBind(element as T?, adapter, showDebugInfo)
    }

    open fun onBind(element: T?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
    }

}
