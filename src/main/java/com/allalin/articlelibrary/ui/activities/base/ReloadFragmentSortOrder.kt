/*
 * Orders content items by ascending sortOrder, with null items and null sort orders placed first.
 * Each argument must be a TWXContentItem or null.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.models.TWXContentItem

internal class ReloadFragmentSortOrder<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues((o1 as TWXContentItem?)?.sortOrder, (o2 as TWXContentItem?)?.sortOrder)
    }
}
