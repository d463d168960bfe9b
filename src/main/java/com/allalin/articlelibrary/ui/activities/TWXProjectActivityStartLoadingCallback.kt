/*
 * Callback that, when invoked, sends the project activity to its collection with
 * goToCollection(false).
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallback

class TWXProjectActivityStartLoadingCallback(private val projectActivity: TWXProjectActivity) : TWXCallback {

    override fun callback() {
        projectActivity.goToCollection(false)
    }

}
