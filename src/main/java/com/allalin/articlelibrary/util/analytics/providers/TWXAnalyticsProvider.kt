/*
 * Contract for an analytics back end that takes a context, opens and closes project sessions,
 * records sign-in and sign-out, logs collection and content-item views, and exposes a dispatch
 * call.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import java.util.Date

interface TWXAnalyticsProvider
{
    fun setContext(context: Context)
    fun dispatch()
    fun startSessionForProject(date: Date?, project: TWXProject?)
    // Only the end date must be non-null, so a session can be stopped without a known start date.
    fun stopSessionForProject(startDate: Date?, endDate: Date)

    fun signinWithEntitlementToken(token: String, project: TWXProject)
    fun signoutFromProject(project: TWXProject)

    fun trackCollectionIdView(collection: TWXCollection, project: TWXProject, mode:String)
    fun trackContentItemIdView(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, index: Int)
}
