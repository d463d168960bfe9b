/*
 * Sets the title-bar icon from a boolean result. True shows the queue icon and flags download on
 * demand, and anything else shows the download icon.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.MenuItem
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult

/**
 * This callback decides the icon in the titlebar; download or download on demand
 */
internal class OnOptionsItemSelectedCallback(
    private val menuItem: MenuItem,
    private val activity: TWXBaseCollectionActivity
) : TWXCallbackWithResult<Boolean> {

    override fun callback(result: Boolean?) {
        // A null result counts as false. The else branch never resets isIconDownloadOnDemand, so
        // once it is true it stays true.
        if (result == true) {
            menuItem.setIcon(R.drawable.ic_cloud_queue)
            activity.isIconDownloadOnDemand = true
        } else {
            menuItem.setIcon(R.drawable.ic_cloud_download)
        }
    }

}
