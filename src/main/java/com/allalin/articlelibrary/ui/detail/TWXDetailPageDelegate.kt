/*
 * Callbacks a detail page uses to ask its host to load links, show the table of contents or
 * sharing, change the navigation tools and switch swiping.
 */
package com.allalin.articlelibrary.ui.detail

import com.allalin.articlelibrary.data.room.models.TWXContentItem

/**
 * Listens to events from TWXDetailPage Fragment.
 */

interface TWXDetailPageDelegate {

    fun onLoadURL(url: String?, item: TWXContentItem?, extern: Boolean): Boolean
    fun onDetailPageShowTOC()
    fun onDetailPageHideNavigationTools()
    fun onDetailPageShowNavigationTools()
    fun onDetailPageToggleNavigationTools()
    fun onDisableSwiping()
    fun onResetSwiping()
    fun onDetailPageShowShare(item: TWXContentItem?)

}
