/*
 * Completion handler for the project popup that always resets the close-button flag first. An "OK"
 * result finishes the activity with code 2 and stops offline downloading when a context exists.
 * Any other result reloads the project configuration with true.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit

class TWXProjectActivityPopupCallback(private val projectActivity: TWXProjectActivity) : TWXCallbackCompletion {

    override fun complete(error: String?) {
        projectActivity.isCloseButtonClicked = false
        if (error == "OK") {
            projectActivity.context?.let {
                TWXActivityKit.finishWithMessage(2, it)
                projectActivity.stopDownloadingOffline()
            }
        } else {
            projectActivity.loadProjectConfiguration(true)
        }
    }

}
