/*
 * Gives the one style resource used for the app's dialogs, so every dialog shares a theme.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.R

object TWXThemeKit {

    /**
     * Returns the default Dialog theme of the application.
     * @return default theme id
     */
    @JvmStatic
    fun dialogTheme(): Int {
        return R.style.MaterialAlertDialog
    }

}
