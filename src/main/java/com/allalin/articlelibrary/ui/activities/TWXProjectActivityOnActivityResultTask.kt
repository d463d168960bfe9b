/*
 * Timer task that runs the entitlement navigation once for a project activity. Its run posts the
 * work to a handler, where it hides the close button, opens entitlements for the current project
 * and root collection, flags a needed entitlement recall, and then cancels its own timer.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.os.Handler
import android.view.View
import com.allalin.articlelibrary.ui.TWXNavigator
import java.util.Timer
import java.util.TimerTask

class TWXProjectActivityOnActivityResultTask(
        private val newHandler: Handler,
        private val projectActivity: TWXProjectActivity,
        private val activity: Activity,
        private val newTimer: Timer
) : TimerTask() {

    override fun run() {
        // run is called on the Timer's thread, and posting moves the view and navigation work onto
        // the handler's thread.
        newHandler.post {
            projectActivity.closeButton?.visibility = View.GONE
            TWXNavigator.navigateToEntitlementsForProject(TWXProjectActivity.project!!, TWXProjectActivity.rootCollection, null, false, activity)
            projectActivity.needsEntitlementRecall = true
            newTimer.cancel()
            newTimer.purge()
        }
    }

}
