/*
 * Handles the end of a restore-purchase attempt. A non-null error is logged and shown in an alert
 * that is given a follow-up completion callback, and null finishes the activity with message code
 * 1.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXUrlNavigatorRestorePurchaseCallback(private val context: Activity) : TWXCallbackCompletion {

    override fun complete(error: String?) {
        if (error != null) {
            TWXLogger.error(error)
            TWXAlerter.showError(error, context, TWXUrlNavigatorRestorePurchaseCompleteCallback(context))
        } else {
            TWXActivityKit.finishWithMessage(1, context)
        }
    }

}
