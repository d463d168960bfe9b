/*
 * Pairs fixed event name strings with a callback taking a name and an element id; both parameters
 * are nullable plain strings, so the compiler does not limit names to these constants.
 */
package com.allalin.pageslibrary.models.interfaces

import androidx.annotation.Keep

@Keep
interface TWXCallbackAnalyticEvent {
    companion object {
        const val VIEW_IMAGE_SEQUENCE_EVENT = "view-image-sequence"
        const val VIEW_SOUND_EVENT = "view-sound"
        const val VIEW_MOVIE_EVENT = "view-movie"
        const val VIEW_SCROLLABLE_CONTENT_EVENT = "view-scrollable-content"
        const val VIEW_BUTTON = "view-button"
        const val VIEW_SLIDESHOW_SLIDE = "view-slideshow-slide"
    }

    fun callback(name: String?, element_id: String?)
}
