/*
 * Exposes values fixed at build time through BuildConfig, values from the app's resources, and a
 * few device and storage facts, all as static calls usable from Java. Nothing is cached: each call
 * reads its source anew. The exception is countryCode, which holds whatever was last assigned.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.twixlreader.BuildConfig

/**
 * The reader's settings: the app's build settings (BuildConfig) and its resources.
 */
object TWXReaderSettings {

    /** Set from the project's scripting when the configuration loads. */
    @JvmStatic
    var countryCode: String? = null

    @JvmStatic
    val appType: String
        get() = BuildConfig.APP_TYPE

    @JvmStatic
    val showUnpublishedArticles: Boolean
        get() = BuildConfig.SHOW_UNPUBLISHED_ARTICLES

    /** The project id (app key) on the distribution platform. */
    @JvmStatic
    fun applicationId(): String = BuildConfig.APP_KEY

    @JvmStatic
    fun appIdentifier(context: Context): String = context.packageName

    /**
     * Ignores context and returns the same version name as twixlVersion.
     */
    @JvmStatic
    fun appVersion(context: Context): String = BuildConfig.VERSION_NAME

    @JvmStatic
    fun appName(context: Context): String = context.getString(R.string.app_name)

    @JvmStatic
    fun fullAppName(context: Context): String = context.getString(R.string.full_app_name)

    @JvmStatic
    fun appBuildType(): String = BuildConfig.APP_BUILD_TYPE

    @JvmStatic
    fun environment(): String = BuildConfig.ENVIRONMENT

    @JvmStatic
    fun isScannedApp(): Boolean = BuildConfig.SCANNED_APP

    @JvmStatic
    fun isReviewerMode(): Boolean = BuildConfig.REVIEWER_MODE

    /**
     * Read from a color resource through ContextCompat, so it follows the resource configuration,
     * unlike the three BuildConfig colors below.
     */
    @JvmStatic
    fun navBarBackgroundColor(context: Context): Int =
        ContextCompat.getColor(context, R.color.nav_bar_background_color)

    /**
     * Parses the BuildConfig string through TWXColorKit on every call.
     */
    @JvmStatic
    fun navBarForegroundColor(): Int = TWXColorKit.parseColor(BuildConfig.NAV_BAR_FOREGROUND_COLOR)

    @JvmStatic
    fun navBarTintColor(): Int = TWXColorKit.parseColor(BuildConfig.NAV_BAR_TINT_COLOR)

    @JvmStatic
    fun appTintColor(): Int = TWXColorKit.parseColor(BuildConfig.APP_TINT_COLOR)

    /** Bytes free for downloads on the storage that holds the app's files. */
    @JvmStatic
    fun maxFreeSpace(context: Context?): Long = context!!.filesDir.usableSpace

    /** Bytes of downloaded content the cache clean-up keeps at most. */
    @JvmStatic
    fun maxCacheSize(context: Context?): Long =
        context!!.resources.getInteger(R.integer.max_cache_size_mb) * 1024L * 1024L

    /**
     * Read from a boolean resource, so the value can differ per resource configuration.
     */
    @JvmStatic
    fun shouldSimulateAppPurchases(context: Context): Boolean =
        context.resources.getBoolean(R.bool.simulate_app_purchases)

    @JvmStatic
    fun twixlVersion(): String = BuildConfig.VERSION_NAME

    /**
     * VERSION_CODE as text, e.g. 123 gives "123"; twixlVersionAsInt returns the number itself.
     */
    @JvmStatic
    fun twixlBuild(): String = BuildConfig.VERSION_CODE.toString()

    @JvmStatic
    fun twixlVersionAsInt(): Int = BuildConfig.VERSION_CODE

    @JvmStatic
    fun androidVersion(): String = Build.VERSION.RELEASE

    /**
     * SDK_INT as text, e.g. "33", while androidVersion gives the release name such as "13".
     */
    @JvmStatic
    fun androidApiVersion(): String = Build.VERSION.SDK_INT.toString()
}
