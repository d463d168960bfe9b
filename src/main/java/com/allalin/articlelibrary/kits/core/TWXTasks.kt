/*
 * Coordinates app lifecycle work across the reader's kits. It covers a one-time startup sequence,
 * pausing and resuming analytics as the app moves between background and foreground, and cleanup
 * at shutdown. Startup sets up the logger before anything else, so the app and device summary from
 * logAppInfo and all later messages also reach the log file. The background and shutdown paths
 * both end sessions and disable collection on both analytics services, then flush cookies to
 * storage. The foreground path reverses this, using the stored analytics preference.
 */
package com.allalin.articlelibrary.kits.core

import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import android.webkit.CookieManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.TWXPicassoKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformNewAnalyticsProvider
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.articlelibrary.util.categories.TWXExceptionHandler
import com.allalin.twixlreader.shared.kits.TWXFirebaseKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

object TWXTasks {
    /**
     * Set only after the whole startup sequence completes, so if any step throws, the next call
     * repeats the full sequence.
     */
    private var hasAlreadyRunned = false

    @JvmStatic
    fun performStartupTasks(context: Context, project: TWXProject?) {
        if (!this.hasAlreadyRunned) {
            // This must come first: the logger's file path is set here, and file output for
            // everything logged below, including logAppInfo, depends on it.
            TWXLogger.performStartupTasks(context)
            TWXExceptionHandler.init("TWXExceptionHandler")
            TWXCrashKit.performStartupTasks(context)
            TWXPicassoKit.performStartupTasks(context)
            logAppInfo(context)
            TWXRetrofitBase.getUserAgent(context)
            TWXInAppPurchasesKit.performStartupTasks(context)
            TWXInAppPurchasesKit.deleteDebugPurchases()
            // Providers are registered on both analytics services before collection is switched on
            // below.
            TWXAnalyticsService.getInstance(context)?.addAnalyticsProvider(TWXPlatformAnalyticsProvider(TWXDatabaseHelper.getDatabase(context)!!))
            TWXNewAnalyticsService.getInstance(context)?.addAnalyticsProvider(TWXPlatformNewAnalyticsProvider(TWXDatabaseHelper.getDatabase(context)!!))
            TWXFirebaseKit.performStartupTasks(context)
            // Collection on both services follows the user's send-analytics preference.
            TWXAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))
            TWXNewAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))
            TWXAppRater.configureWithProject(project, context)

            if (TWXDebugKit.isDebugMode()) {
                TWXLogger.warn("Running in debug mode, analytics will not be collected")
                // With penaltyDeath, any leaked SQLite object that StrictMode detects is logged
                // and then terminates the process, but only in debug mode.
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build())

                // In debug mode the cache is only cleaned up once a settings checksum is stored.
                if (TWXPreferences.settingsChecksum(context) != "" && TWXReaderSettings.appType != "preview") {
                    TWXCacheKit.cleanupCache(context, null)
                }
            } else if (TWXReaderSettings.appType != "preview") {
                // Outside debug mode the cache is cleaned on the first startup of each process,
                // except in preview apps, which never clean it here.
                TWXCacheKit.cleanupCache(context, null)
            }

            // Log disk usage in the background
            CoroutineScope(Dispatchers.IO).launch {
                // Runs on the IO dispatcher so the disk scan does not hold up startup; the flag
                // below is set without waiting for it.
                TWXDiskUsageKit.logDiskUsage(context)
            }

            this.hasAlreadyRunned = true
        }
    }
    @JvmStatic
    fun performEnterBackgroundTasks(context: Context) {
        // Matches performShutdownTasks, except that a cookie flush failure here is swallowed, so
        // this step never throws when the app moves to the background.
        TWXAnalyticsService.getInstance(context)?.stopSessionForProject()
        TWXAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(false)
        TWXNewAnalyticsService.getInstance(context)?.stopSessionForProject()
        TWXNewAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(false)

        // Flush all cookies from memory to persistent storage
        try {
            CookieManager.getInstance().flush()
        } catch (ignored: Exception) {
        }
    }
    @JvmStatic
    fun performEnterForegroundTasks(context: Context, project: TWXProject?) {
        // Runs the logger setup again, which only recomputes the file path and identifier. The
        // open log writer is kept, so repeated foregrounding does not reopen the file.
        TWXLogger.performStartupTasks(context)
        TWXInAppPurchasesKit.performStartupTasks(context)
        // Sessions restart with the given project, and collection returns to the stored
        // preference, undoing what performEnterBackgroundTasks switched off.
        TWXAnalyticsService.getInstance(context)?.startSessionForProject(project)
        TWXAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))
        TWXNewAnalyticsService.getInstance(context)?.startSessionForProject(project)
        TWXNewAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))
    }
    @JvmStatic
    fun performShutdownTasks(context: Context) {
        TWXAnalyticsService.getInstance(context)?.stopSessionForProject()
        TWXAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(false)
        TWXNewAnalyticsService.getInstance(context)?.stopSessionForProject()
        TWXNewAnalyticsService.getInstance(context)?.setAnalyticsCollectionEnabled(false)

        // Unlike the background path, this flush is not wrapped, so an exception from
        // CookieManager reaches the caller.
        CookieManager.getInstance().flush()
    }

    private fun logAppInfo(context: Context) {
        // Each line goes through TWXLogger.info, so it reaches both logcat and the log file,
        // formatted with Locale.ENGLISH. For example, a density of 3.0 prints as 3.00 with a dot
        // whatever the device locale.
        TWXLogger.info("================================================================================")
        TWXLogger.info("        App Display Name: %s", TWXReaderSettings.fullAppName(context))
        TWXLogger.info("         Twixl Publisher: %s (%s)", TWXReaderSettings.twixlVersion(), TWXReaderSettings.twixlBuild())
        TWXLogger.info("         Android Version: %s", TWXReaderSettings.androidVersion())
        TWXLogger.info("          App Identifier: %s", TWXReaderSettings.appIdentifier(context))
        // The build type and project ID lines are left out when those values are empty or null.
        if (!TextUtils.isEmpty(TWXReaderSettings.appBuildType())) TWXLogger.info("              Build Type: %s", TWXReaderSettings.appBuildType())
        if (!TextUtils.isEmpty(TWXReaderSettings.applicationId())) TWXLogger.info("              Project ID: %s", TWXReaderSettings.applicationId())
        TWXLogger.info("================================================================================")
        TWXLogger.info("             Device UUID: %s", TWXDeviceKit.getUUID(context))
        TWXLogger.info("            Device Model: %s | %s", Build.MANUFACTURER, Build.MODEL)
        TWXLogger.info("             Device Type: %s", TWXDeviceKit.twxDeviceType(context))
        TWXLogger.info("             Screen Size: %d x %d sp", TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context))
        TWXLogger.info("          Screen Density: %.2f", TWXPixelKit.getDensity(context))
        TWXLogger.info("         Device Language: %s", Locale.getDefault().language)
        TWXLogger.info("================================================================================")
        TWXLogger.info("      Content Repository: %s", TWXFileKit.localPath(context))
        TWXLogger.info("         Font Repository: %s", TWXFileKit.fontsPath(context))
        TWXLogger.info("         Background Images Repository: %s", TWXFileKit.backgroundImagesPath(context))
        TWXLogger.info("================================================================================")
    }
}
