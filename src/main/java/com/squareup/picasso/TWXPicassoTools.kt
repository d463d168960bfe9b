/*
 * Empties the in-memory image cache of the shared Picasso instance.
 */
package com.squareup.picasso

object TWXPicassoTools {
    fun clearCache() {
        Picasso.get().cache.clear()
    }
}
