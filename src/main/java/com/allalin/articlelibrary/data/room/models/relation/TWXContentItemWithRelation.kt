/*
 * Bundles a content item with its styles and collections, and judges sameness by item id and first
 * style id.
 */
package com.allalin.articlelibrary.data.room.models.relation

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

class TWXContentItemWithRelation {
    @JvmField
    var item: TWXContentItem? = null

    @JvmField
    var itemStyle: List<TWXItemStyle>? = null

    @JvmField
    var collections: List<TWXCollection>? = null
    /**
     * Overloads rather than overrides Any.equals, so == and hashed collections still use identity;
     * collections are ignored, and a null item on either side throws.
     */
    fun equals(item: TWXContentItemWithRelation): Boolean {
        var isEqual = this.item!!.id == item.item!!.id
        if (isEqual) {
            if (item.itemStyle == null || item.itemStyle!!.isEmpty()) {
                if (itemStyle != null && !itemStyle!!.isEmpty()) {
                    isEqual = false
                }
            } else {
                if (itemStyle == null || itemStyle!!.isEmpty()) {
                    isEqual = false
                }
                if (isEqual) {
                    // Only the first styles are compared, so style lists [a, b] and [a, c] count
                    // as equal.
                    isEqual = itemStyle!![0].id == item.itemStyle!![0].id
                }
            }
        }
        return isEqual
    }
}
