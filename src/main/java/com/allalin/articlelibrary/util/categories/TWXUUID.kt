/*
 * Produces random identifiers as strings, static for Java callers.
 */
package com.allalin.articlelibrary.util.categories

import java.util.UUID

object TWXUUID {

    /**
     * @return a new random UUID as a string, e.g. "3f0c9a52-8d1e-4b7a-9c2e-6a1f5d0b7e34"
     */
    @JvmStatic
    fun toUUIDString(): String = UUID.randomUUID().toString()
}
