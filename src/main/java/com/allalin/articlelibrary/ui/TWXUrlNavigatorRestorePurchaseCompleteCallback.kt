/*
 * Completion callback for a purchase restore that closes the given activity through
 * TWXActivityKit.finishWithMessage with code 1; the activity must not be null.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXActivityKit

internal class TWXUrlNavigatorRestorePurchaseCompleteCallback(private val context: Activity?) : TWXCallback {
    override fun callback() {
        TWXActivityKit.finishWithMessage(1, context!!)
    }
}
