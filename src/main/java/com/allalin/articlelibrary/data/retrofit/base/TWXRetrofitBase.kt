/*
 * Every factory first resolves the base address with platformUrl and then builds a new Retrofit
 * and client, so a changed platform preference takes effect on the next factory call. platformUrl
 * keeps the last context it was given in a shared companion field, and that is what lets getApi
 * and newAnalyticsApi work without one. Both throw IllegalStateException until a factory,
 * getBaseValues or getUserAgent has run. The request helpers build plain OkHttp requests, and only
 * postRequest adds the User-Agent, which is worked out once per process.
 */
package com.allalin.articlelibrary.data.retrofit.base

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformBufferedApi
import com.allalin.articlelibrary.data.retrofit.TWXSearchPlatformApi
import com.allalin.articlelibrary.data.retrofit.TWXSearchPlatformBufferedApi
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXGsonKit
import com.allalin.articlelibrary.kits.TWXHttpKit

import java.util.Locale

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services and plain requests of the app's servers. Every address starts from
 * the app's platform setting: the string resource platform_url, or the "url" entry of the
 * "platform" SharedPreferences when set. The distribution platform answers under "reader/3/",
 * the search platform under "platform/search/" and the new analytics under "platform/analytics/".
 */
open class TWXRetrofitBase {

    /**
     * Hands a Retrofit answer to a TWXRetroCallback: the status code and body, or the failure.
     */
    open class TWXCallback<T>(private val callback: TWXRetroCallback<in T>?) : Callback<T> {
        /**
         * Runs on the main thread through the executor set in retrofit. body is null for non-2xx
         * answers, so the receiver gets the code with a null body; a null callback drops the
         * result.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            callback?.onResponse(response.code(), response.body())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callback?.onFailure(t)
        }
    }

    companion object {
        /**
         * Public so that other code can use the same file and key that platformUrl reads.
         */
        const val SETTINGS = "platform"
        const val SETTING_URL = "url"

        private const val DISTRIBUTION_PATH = "reader/3/"
        private const val SEARCH_PATH = "platform/search/"
        private const val NEW_ANALYTICS_PATH = "platform/analytics/"

        /** The application context of the last call that had one; getApi and newAnalyticsApi have none. */
        private var appContext: Context? = null
        private var userAgent: String? = null

        private fun platformUrl(context: Context?): String {
            val ctx = context?.applicationContext ?: context ?: appContext
                ?: throw IllegalStateException("The platform setting has not been read yet")
            appContext = ctx
            val url = ctx.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(SETTING_URL, null)
                ?: ctx.getString(R.string.platform_url)
            return if (url.endsWith("/")) url else "$url/"
        }

        private fun retrofit(context: Context?, base: String, useCache: Boolean): Retrofit {
            // context must not be null here even though the factories accept null: the !! throws
            // NullPointerException after platformUrl has already run on the arguments.
            val client = TWXHttpKit.getOkHttpClient(context!!, true, useCache).build()
            return Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(TWXGsonKit.gson))
                // Callbacks run on the main thread, as Retrofit does by itself on a device (it
                // does not take the JVM under Robolectric for Android).
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }

        @JvmStatic
        fun getDistributionApi(context: Context?, projectId: String, useCache: Boolean): TWXDistributionPlatformApi? {
            return retrofit(context, platformUrl(context) + DISTRIBUTION_PATH, useCache)
                .create(TWXDistributionPlatformApi::class.java)
        }

        @JvmStatic
        fun getDistributionBufferedApi(context: Context?, projectId: String): TWXDistributionPlatformBufferedApi {
            return retrofit(context, platformUrl(context) + DISTRIBUTION_PATH, true)
                .create(TWXDistributionPlatformBufferedApi::class.java)
        }

        @JvmStatic
        fun getSearchApi(context: Context?): TWXSearchPlatformApi {
            return retrofit(context, platformUrl(context) + SEARCH_PATH, false)
                .create(TWXSearchPlatformApi::class.java)
        }

        @JvmStatic
        fun getSearchBufferedApi(context: Context?): TWXSearchPlatformBufferedApi {
            return retrofit(context, platformUrl(context) + SEARCH_PATH, true)
                .create(TWXSearchPlatformBufferedApi::class.java)
        }

        /** The distribution platform's address, where the app posts its analytics. */
        @JvmStatic
        fun getApi(appId: String): String {
            return platformUrl(null) + DISTRIBUTION_PATH
        }

        /**
         * Recomputed on every read, so a changed preference shows on the next read; from Java it
         * is the static getNewAnalyticsApi().
         */
        @JvmStatic
        val newAnalyticsApi: String
            get() = platformUrl(null) + NEW_ANALYTICS_PATH

        /**
         * The values every request carries about the app and the device. A new HashMap each time,
         * so callers may add their own entries.
         */
        @JvmStatic
        fun getBaseValues(context: Context?): Map<String, String> {
            // A null context throws NullPointerException; the platformUrl call stores this context
            // for getApi and newAnalyticsApi.
            val ctx = context!!
            platformUrl(ctx)
            // udid falls back to "" when no UUID is known, so no value is null; language is the
            // lowercase code such as "en".
            return hashMapOf(
                "app_id" to TWXReaderSettings.appIdentifier(ctx),
                "app_version" to TWXReaderSettings.appVersion(ctx),
                "udid" to (TWXDeviceKit.getUUID(ctx) ?: ""),
                "device_model" to TWXDeviceKit.deviceModel(ctx),
                "device_type" to TWXDeviceKit.twxDeviceType(ctx),
                "os_version" to Build.VERSION.RELEASE,
                "platform" to "android",
                "language" to Locale.getDefault().language,
            )
        }

        /** A GET of url with params added to its query. */
        @JvmStatic
        fun getRequest(url: String, params: Map<String, String>?): Request.Builder {
            val builder = HttpUrl.get(url).newBuilder()
            params?.forEach { (key, value) -> builder.addQueryParameter(key, value) }
            return Request.Builder().url(builder.build()).get()
        }

        /** A POST of url carrying json when given, else form as form fields. */
        @JvmStatic
        fun postRequest(context: Context?, url: String, form: Map<String, String>?, json: String?): Request {
            // json wins when both are given; with neither, the body is an empty form.
            val body = if (json != null) {
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            } else {
                val formBody = FormBody.Builder()
                form?.forEach { (key, value) -> formBody.add(key, value) }
                formBody.build()
            }
            // The only helper here that sets User-Agent, so it needs a non-null context.
            return Request.Builder().url(url).header("User-Agent", getUserAgent(context!!)).post(body).build()
        }

        /** A POST of bytes that are already gzip-compressed newline-separated JSON. */
        @JvmStatic
        fun postRequestGzip(url: String, bytes: ByteArray): Request {
            // bytes are sent as given, so the caller must already have gzipped them; no User-Agent
            // is added.
            return Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse("application/x-ndjson"), bytes))
                .build()
        }

        /** Worked out once; the call also reads the platform setting for the calls that have no context. */
        @JvmStatic
        fun getUserAgent(context: Context): String {
            // Called for its side effect of storing the context. The first string is then kept for
            // the rest of the process, whatever context later calls pass.
            platformUrl(context)
            return userAgent
                ?: "com.allalin.articlelibrary/${TWXReaderSettings.twixlVersion()} reader/${TWXReaderSettings.appVersion(context)} android/${Build.VERSION.SDK_INT}"
                    .also { userAgent = it }
        }
    }
}
