/*
 * Gathers a project and what is loaded alongside it: items, item and collection styles, fonts,
 * collections, durations, an entitlement token and a scripting map. Every field is nullable and
 * @JvmField, so Java callers read and write them as plain public fields.
 */
package com.allalin.articlelibrary.data.room.models.relation

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject

import java.util.HashMap
import java.util.Objects

class TWXProjectWithRelations {

    @JvmField
    var project: TWXProject? = null

    @JvmField
    var items: List<TWXContentItem>? = null

    @JvmField
    var itemStyles: List<TWXItemStyle>? = null

    @JvmField
    var fonts: List<TWXCustomFont>? = null

    @JvmField
    var collections: List<TWXCollection>? = null

    @JvmField
    var collectionStyles: List<TWXCollectionStyle>? = null

    @JvmField
    var durations: List<TWXDuration>? = null

    @JvmField
    var entitlements: Entitlement? = null

    /**
     * Outer keys are Strings, but the inner maps are untyped, so callers must cast their keys and
     * values.
     */
    @JvmField
    var scripting: HashMap<String, HashMap<*, *>>? = null

    fun equals(project: TWXProjectWithRelations): Boolean {
        return Objects.deepEquals(this, project)
    }

    class Entitlement {
        var token: String? = null
    }
}
