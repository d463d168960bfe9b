/*
 * Three callbacks: a full reload and two table-of-contents actions, toggle and hide, for detail
 * pages.
 */
package com.allalin.articlelibrary.ui.activities.base

/**
 * The menu actions that TWXActivityKit.onOptionsItemSelected hands back to the screen.
 */
interface TWXMenuItemsClickListener {
    fun forceFullReloadWithHUD()

    fun onDetailPageToggleTOC()

    fun onDetailPageHideTOC()
}
