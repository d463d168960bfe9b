/*
 * Holds one publication's identity, chosen layout XML type, validation result and viewer settings
 * such as orientation, status bar, scrubber, scrolling and reading direction; being Serializable,
 * a whole instance can be stored or passed on.
 */
package com.allalin.articlelibrary.ui.detail.article.model

import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import java.io.Serializable

class TWXPublication : Serializable {
    var version: String = ""

    var id = 0

    var number: String? = null

    var name: String? = null

    var publicationXml: TWXPublicationUtil.XmlTypes? = null

    var validationError: String? = null

    var isValidPublication = false

    /**
     * Settings
     */
    var bothOrientations: String = "both"

    var isShowStatusBar = false

    var isHorizontalOnly = false

    // Determines if the scrubber is visible
    var isScrubber = true

    var isScrollEnabled = true

    var readingStyle: String = "left-to-right"

    override fun toString(): String {
        // A null name or number prints as null.
        return "$name $number $isScrubber $bothOrientations"
    }

    enum class Type
}
