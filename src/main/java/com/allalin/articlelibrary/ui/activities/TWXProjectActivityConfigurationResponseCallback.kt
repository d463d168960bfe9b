/*
 * Handles the project configuration request for a project activity. A 200 or 304 loads the
 * project, and any other code shows an error popup and the settings button; both are skipped once
 * the close button was clicked.
 */
package com.allalin.articlelibrary.ui.activities

import android.view.View
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback

class TWXProjectActivityConfigurationResponseCallback(private val projectActivity: TWXProjectActivity) : TWXRetroCallback<Void>() {

    override fun onResponse(code: Int, objectT: Void?) {
        super.onResponse(code, objectT)

        // 304 counts as success, so an unchanged configuration still goes on to load the project.
        if ((code == 200 || code == 304) && !projectActivity.isCloseButtonClicked) {
            projectActivity.loadProject(false)
        } else if (!projectActivity.isCloseButtonClicked) {
            //handle errors
            projectActivity.createErrorPopupView("ERROR CODE:$code")
            projectActivity.settingsButton!!.visibility = View.VISIBLE
        }
    }

    override fun onFailure(t: Throwable?) {
        super.onFailure(t)
        projectActivity.settingsButton!!.visibility = View.VISIBLE

        projectActivity.errorMessages(t)
    }

}
