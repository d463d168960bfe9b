/*
 * Holds one article's title, name, page count, playlist and its separate landscape and portrait
 * page lists.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXArticle : Serializable {
    var title: String? = null
        get() = field ?: ""
    /**
     * The setter turns every space into a hyphen, so "My Article" is stored as "My-Article"; a
     * null value throws.
     */
    var name: String? = null
        set(value) {
            field = value!!.replace(" ".toRegex(), "-")
        }
    var pagescount: Int = 0

    var backgroundMusicPlaylist: String? = null

    /**
     * When unset, each read returns a new empty list, so items added to it are not kept.
     */
    var landscapePages: ArrayList<TWXPage>? = null
        get() = field ?: ArrayList()

    var portraitPages: ArrayList<TWXPage>? = null
        get() = field ?: ArrayList()

    override fun toString(): String {
        return name!!
    }

    val isValid: Boolean
        get() = name != ""

    /**
     * Since the getter never returns null, this comes down to an emptiness check.
     */
    fun hasLandscapePages(): Boolean {
        val pages = landscapePages
        return pages != null && !pages.isEmpty()

    }

    fun hasPortraitPages(): Boolean {
        val pages = portraitPages
        return pages != null && !pages.isEmpty()

    }
}
