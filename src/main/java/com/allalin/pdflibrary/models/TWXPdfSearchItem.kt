/*
 * A plain mutable holder; both fields are set after construction.
 */
package com.allalin.pdflibrary.models

/**
 * One search hit: the zero-based page it is on and the sentence around it.
 */
class TWXPdfSearchItem {
    var pageNumber: Int = 0
    var matchSentence: String? = null
}
