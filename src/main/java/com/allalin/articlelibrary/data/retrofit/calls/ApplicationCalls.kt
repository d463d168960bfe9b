/*
 * Loads a project's application data from the distribution API and mirrors it into the Room
 * database, while a resource download for the same project runs alongside it. application() hands
 * an ApplicationTask to its own single-thread executor. The task queues the resource job, builds
 * request parameters from base values, custom vars and subscription info, and then enqueues the
 * network call. The resource listener and the network and database callbacks each set a flag and
 * call appAndResourceReady, which reports to the caller once, on the main thread, after both sides
 * have finished. resources and uriForDownload are blocking calls on the buffered API.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.app.Activity
import android.content.Context
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.purchase.TWXGetSubscriptionsInfo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXGsonKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApplicationCalls : TWXRetrofitBase() {

    /**
     * Returns at once and does its work in the background. The caller gets onResponse with a null
     * body and the recorded status code, or onFailure with the first throwable recorded by either
     * the resource job or the application request.
     */
    @JvmStatic
    fun application(activity: Activity?, projectId: String?, entitlementsToken: String?, useCache: Boolean, callback: TWXRetroCallback<in Void>?) {

        // Holds the state shared by the resource listener, the network callbacks and the database
        // callback. These fields are written from those callbacks and read inside
        // appAndResourceReady.
        class ApplicationTask(private val callback: TWXRetroCallback<in Void>?, private val activity: Activity?, private val project_id: String?, private val useCache: Boolean, private val entitlementsToken: String?) : Runnable {

            public var appHasLoaded = false
            /**
             * Holds the first error from either side. Later errors never overwrite it, so a
             * resource error and a network failure arriving together report whichever was stored
             * first.
             */
            internal var throwable: Throwable? = null
            private var resourceHasLoaded = false
            private var hasReported = false
            /**
             * Stays 0 when the response is neither a 304 revalidation nor a 200 with a body. For
             * example, a 500 response with no throwable reports onResponse(0, null).
             */
            var code: Int = 0

            // Reports to the callback on the main thread once both the application data and the resources have loaded.
            internal fun appAndResourceReady() {

                CoroutineScope(Dispatchers.Main).launch {
                    // Both the resource callbacks and the application callbacks call this method,
                    // so the hasReported check keeps the callback from running twice. For example,
                    // onProgress(100) followed by another completion signal still reports only
                    // once.
                    if (resourceHasLoaded && appHasLoaded && !hasReported) {
                        hasReported = true
                        if (callback != null) {
                            if (throwable == null) {
                                callback.onResponse(code, null)
                            } else {
                                // A throwable from either side turns the whole result into a
                                // failure, even when the application data was saved.
                                callback.onFailure(throwable!!)
                            }
                        }
                    }
                }
            }

            override fun run() {

                // The resource download is queued before the application request, so the two run
                // in parallel. The resource half is complete only when this listener reports an
                // error, 100 percent progress or no change.
                TWXDownloadManager.getJobManager(activity!!)?.addResourceJob(project_id!!, object : IProjectResourcesDownloadListener {

                    // An error still counts as finished, so a failed download does not stop the
                    // application result from being reported.
                    override fun onError(responseCode: Int, e: Throwable?) {
                        if (throwable == null) {
                            throwable = e
                        }
                        resourceHasLoaded = true
                        appAndResourceReady()
                    }

                    override fun onProgress(progress: Int) {
                        // Only the final value of 100 marks the resources as loaded; intermediate
                        // progress values are ignored.
                        if (progress == 100) {
                            resourceHasLoaded = true
                            appAndResourceReady()
                        }
                    }

                    override fun onNothingChanged() {
                        resourceHasLoaded = true
                        appAndResourceReady()
                    }
                })
                // The map is cast to a mutable HashMap so that extra parameters can be added. Each
                // custom var is sent with a "custom_" prefix, so key "region" becomes
                // "custom_region".
                val baseValues = TWXRetrofitBase.getBaseValues(activity) as HashMap<String, String>
                for ((key, value) in TWXCustomVars.instance.all(activity, project_id!!)) {
                    baseValues["custom_$key"] = value
                }

                // The application request waits until subscription info is available. The
                // "purchases" parameter is added only when that result is non-null.
                TWXGetSubscriptionsInfo(object : TWXCallbackCompletion {
                    override fun complete(result: String?) {
                        if (result != null) {
                            baseValues["purchases"] = result
                        }

                        val call = TWXRetrofitBase.getDistributionApi(activity, project_id, useCache)!!.application(project_id, baseValues, entitlementsToken, 1)
                        call?.enqueue(object : Callback<TWXProjectWithRelations> {
                            override fun onResponse(call: Call<TWXProjectWithRelations>, response: Response<TWXProjectWithRelations>) {

                                // The response is written to the database through the helper.
                                // executeQuery always returns null, so onResult only signals that
                                // the writes have finished.
                                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXProjectWithRelations?> {

                                    override fun executeQuery(database: TWXDatabase): TWXProjectWithRelations? {

                                        // All table updates run in one Room transaction, so an
                                        // exception partway through rolls back every write in this
                                        // block.
                                        database.runInTransaction(Runnable {
                                            val networkResponse = response.raw().networkResponse()
                                            // A successful response whose network part is 304
                                            // means the cached body was revalidated. Only the
                                            // country code is refreshed, the tables are left as
                                            // they are, and code becomes 304.
                                            if (response.isSuccessful && networkResponse != null && networkResponse.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                                code = networkResponse.code()
                                                val application = response.body()
                                                setCountryCode(application?.scripting)

                                            } else if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                                                val application = response.body()!!
                                                code = response.code()
                                                if (application.project != null) {
                                                    // The stored project is read before the insert so
                                                    // that its local-only fields can be carried over
                                                    // into the incoming project.
                                                    val oldproject = database.projectsDao()!!.getProjectById(application.project!!.id)
                                                    if (oldproject != null) {
                                                        application.project!!.showUnpublished = oldproject.showUnpublished
                                                    }
                                                    // The entitlement token from the response is used
                                                    // when present. Otherwise setProjectValues falls
                                                    // back to the stored token.
                                                    if (application.entitlements != null) {
                                                        database.projectsDao()!!.insert(setProjectValues(oldproject, application.project!!, application.entitlements!!.token))
                                                    } else {
                                                        database.projectsDao()!!.insert(setProjectValues(oldproject, application.project!!, null))
                                                    }
                                                    application.project!!.saveAdvancedFilterLog(activity)
                                                }

                                                // Durations, fonts, collection styles and item
                                                // styles are replaced wholesale. Rows are deleted
                                                // even when the response omits that list, which
                                                // leaves the table empty.
                                                database.durationDao()!!.deleteAllByProjectId(project_id)
                                                if (application.durations != null) {
                                                    for (durations in application.durations!!) {
                                                        database.durationDao()!!.insert(durations)
                                                    }
                                                }

                                                database.fontsDao()!!.deleteAllByProjectId(project_id)
                                                if (application.fonts != null) {
                                                    for (fonts in application.fonts!!) {
                                                        // Fonts are tagged with the requested project id,
                                                        // while item styles further down take the id from
                                                        // the response's project.
                                                        fonts.projectId = project_id
                                                        database.fontsDao()!!.insert(fonts)
                                                    }
                                                }

                                                database.collectionStyleDao()!!.deleteAllByProjectId(project_id)
                                                if (application.collectionStyles != null) {
                                                    for (collectionStyle in application.collectionStyles!!) {
                                                        database.collectionStyleDao()!!.insert(collectionStyle)
                                                    }
                                                }

                                                // Collections are merged instead of replaced. Each
                                                // stored row that matches an incoming collection
                                                // keeps its local is_offline flag, is rewritten and
                                                // is removed from the incoming list. Stored rows
                                                // with no match are deleted, and the incoming
                                                // collections that remain are inserted as new. For
                                                // example, stored A and B with incoming A and C
                                                // gives A updated, B deleted and C inserted. When
                                                // the list is null, stored collections are left
                                                // untouched.
                                                if (application.collections != null) {
                                                    database.collectionsDao()!!.getCursorAllByProjectId(project_id).use { cursor ->
                                                        if (cursor!!.count > 0) {
                                                            cursor.moveToFirst()
                                                            do {
                                                                // The lookup is a linear scan of the incoming list
                                                                // for each stored row. The removal just below
                                                                // requires the list to be a mutable ArrayList.
                                                                val collection = getCollection(application.collections!!, cursor.getString(cursor.getColumnIndex("id")))
                                                                if (collection != null) {
                                                                    collection.isOffline = cursor.getInt(cursor.getColumnIndex("is_offline")) == 1
                                                                    database.collectionsDao()!!.insert(collection)
                                                                    (application.collections as ArrayList<TWXCollection>).remove(collection)
                                                                } else {
                                                                    database.collectionsDao()!!.delete(cursor.getString(cursor.getColumnIndex("id")))
                                                                }
                                                            } while (cursor.moveToNext())
                                                        }
                                                    }
                                                    for (collection in application.collections!!) {
                                                        database.collectionsDao()!!.insert(collection)
                                                    }
                                                }


                                                database.itemStyleDao()!!.deleteAllByProjectId(project_id)
                                                if (application.itemStyles != null) {
                                                    for (itemStyle in application.itemStyles!!) {
                                                        itemStyle.projectId = application.project!!.id
                                                        database.itemStyleDao()!!.insert(itemStyle)
                                                    }
                                                }

                                                // Items follow the same merge as collections. Each
                                                // matched item keeps its stored last visit and
                                                // content URL string, unmatched stored items are
                                                // deleted, and new items are inserted afterwards.
                                                if (application.items != null) {
                                                    database.itemDao()!!.getCursorAllByProjectId(project_id).use { cursor ->
                                                        if (cursor!!.count > 0) {
                                                            cursor.moveToFirst()
                                                            do {
                                                                val contentItem = getItem(application.items!!, cursor.getString(cursor.getColumnIndex("id")))
                                                                if (contentItem != null) {
                                                                    // The stored last_visit column is a long, which the
                                                                    // converter turns back into a Date.
                                                                    contentItem.lastVisit = DateTypeConverter.toDate(cursor.getLong(cursor.getColumnIndex("last_visit")))
                                                                    contentItem.contentUrlString = cursor.getString(cursor.getColumnIndex("content_url_string"))
                                                                    database.itemDao()!!.insert(contentItem)
                                                                    (application.items as ArrayList<TWXContentItem>).remove(contentItem)
                                                                } else {
                                                                    database.itemDao()!!.delete(cursor.getString(cursor.getColumnIndex("id")))
                                                                }
                                                            } while (cursor.moveToNext())
                                                        }
                                                    }
                                                    for (contentItem in application.items!!) {
                                                        database.itemDao()!!.insert(contentItem)
                                                    }
                                                }

                                                if (application.scripting != null) {
                                                    setCountryCode(application.scripting)
                                                }

                                            }
                                        })

                                        return null
                                    }

                                    // This runs after the transaction, whatever status code the
                                    // response had. The application half is then marked done.
                                    override fun onResult(result: Any?) {
                                        val result = result as TWXProjectWithRelations?
                                        appHasLoaded = true
                                        appAndResourceReady()
                                    }
                                })
                            }

                            // A transport failure is logged with the request URL and recorded as
                            // code 404 and as the throwable. Because throwable is set, the caller
                            // receives onFailure.
                            override fun onFailure(call: Call<TWXProjectWithRelations>, t: Throwable) {
                                TWXLogger.error(call.request().url().toString(), t)
                                code = HttpURLConnection.HTTP_NOT_FOUND
                                if (throwable == null) {
                                    throwable = t
                                }
                                appHasLoaded = true
                                appAndResourceReady()
                            }
                        })
                    }
                }, activity).start()


            }
        }

        // Each call creates its own single-thread executor, so the task starts off the caller's
        // thread. Later callbacks arrive on the threads chosen by the download manager, Retrofit
        // and the database helper.
        run {
            val service = Executors.newSingleThreadExecutor()
            service.execute(ApplicationTask(callback, activity, projectId, useCache, entitlementsToken))
        }

    }

    /**
     * Merges the incoming project with the stored copy and returns the incoming object after
     * changing it in place. With no stored copy, the incoming project is returned unchanged,
     * without the default owner.
     */
    fun setProjectValues(oldproject: TWXProject?, project: TWXProject, entitlementToken: String?): TWXProject {
        if (oldproject == null) {
            return project
        }
        if (project.owner == null && oldproject.owner != null) {
            project.owner = oldproject.owner
        }
        // These fields are always taken from the stored copy, overwriting whatever the server
        // sent, because they hold local state.
        project.lastRecievedUri = oldproject.lastRecievedUri
        project.lastVisit = oldproject.lastVisit
        project.nextFullReload = oldproject.nextFullReload
        project.resourceEtag = oldproject.resourceEtag
        // When neither the incoming nor the stored project has an owner, the owner defaults to
        // "me".
        if (project.owner == null) {
            project.owner = "me"
        }

        // An empty or null token counts as absent. For example, "" from the response keeps the
        // stored token.
        if (entitlementToken != null && entitlementToken.isNotEmpty()) {
            project.entitlementToken = entitlementToken
        } else {
            project.entitlementToken = oldproject.entitlementToken
        }

        // The nav bar colors fall back to the stored values only when the server omits them.
        if (project.navBarBackgroundColor == null) {
            project.navBarBackgroundColor = oldproject.navBarBackgroundColor
        }
        if (project.navBarTintColor == null) {
            project.navBarTintColor = oldproject.navBarTintColor
        }
        if (project.navBarForegroundColor == null) {
            project.navBarForegroundColor = oldproject.navBarForegroundColor
        }

        return project
    }

    /**
     * Each top-level value of the scripting map is serialized to JSON and reparsed as a
     * JSONObject. When more than one value has a CountryCode, the last one visited sets
     * TWXReaderSettings.countryCode. A null map changes nothing.
     */
    private fun setCountryCode(scripting: HashMap<String, HashMap<*, *>>?) {
        if (scripting != null) {
            val scriptingJsonTree = TWXGsonKit.gson.toJsonTree(scripting)
            val entries = scriptingJsonTree.asJsonObject.entrySet()
            for ((_, value) in entries) {
                val jsonThemeVersionString = TWXGsonKit.gson.toJson(value)
                val scriptingTheme = convertStringToJson(jsonThemeVersionString)
                if (scriptingTheme.has("CountryCode")) {
                    TWXReaderSettings.countryCode = scriptingTheme.get("CountryCode").toString()
                }
            }
        }
    }

    /**
     * Returns the first item whose id matches, or null. A null result makes the caller delete the
     * stored row.
     */
    private fun getItem(items: List<TWXContentItem>, id: String): TWXContentItem? {
        for (item in items) {
            if (item.id == id) {
                return item
            }
        }
        return null
    }

    /**
     * Works like getItem for collections: returns the first id match, or null so that the stored
     * collection is deleted.
     */
    private fun getCollection(items: List<TWXCollection>, id: String): TWXCollection? {
        for (item in items) {
            if (item.id == id) {
                return item
            }
        }
        return null
    }

    @Throws(JSONException::class)
    private fun convertStringToJson(jsonMessage: String): JSONObject {
        return JSONObject(jsonMessage)
    }

    /**
     * Runs synchronously on the calling thread through Retrofit's execute. A network error throws
     * IOException, while an HTTP error status comes back as a Response. A null projectId or
     * parameters map throws at the !! checks.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun resources(context: Context?, projectId: String?, parameters: Map<String, String>?): retrofit2.Response<ResponseBody> {

        val call = TWXRetrofitBase.getDistributionBufferedApi(context, projectId!!).resources(projectId, parameters!!)

        return call!!.execute()
    }

    /**
     * Blocking download request like resources. It additionally requires a non-null contentItemId.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun uriForDownload(context: Context?, projectId: String?, contentItemId: String?, parameters: Map<String, String>): retrofit2.Response<ResponseBody> {

        val call = TWXRetrofitBase.getDistributionBufferedApi(context, projectId!!).uriForDownload(projectId, contentItemId!!, parameters)

        return call!!.execute()
    }
}
