/*
 * Completion handler for the project loading view that always resets the close-button flag first.
 * An "OK" result finishes the activity with code 2 and, when a project exists, stops offline
 * downloading. Any other result, including null, reloads the project.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit

class TWXProjectActivityLoadingViewCallback(private val projectActivity: TWXProjectActivity) : TWXCallbackCompletion {

    override fun complete(error: String?) {
        projectActivity.isCloseButtonClicked = false
        if (error == "OK") {
            projectActivity.context?.let {
                TWXActivityKit.finishWithMessage(2, it)
                TWXProjectActivity.project?.let { projectActivity.stopDownloadingOffline() }
            }
        } else {
            projectActivity.loadProject(false)
        }
    }

}
