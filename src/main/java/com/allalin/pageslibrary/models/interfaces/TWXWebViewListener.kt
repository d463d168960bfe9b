/*
 * Two callbacks: one takes a request string with its WebView, the other a page name.
 */
package com.allalin.pageslibrary.models.interfaces

import android.webkit.WebView
import androidx.annotation.Keep

@Keep
interface TWXWebViewListener {
    fun onGetCustomVars(request: String, view: WebView)
    fun onSetCustomVars(pageName: String)
}
