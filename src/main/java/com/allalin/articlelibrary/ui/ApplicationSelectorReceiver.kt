/*
 * Reports which app a user picked for sharing by walking every extra in the broadcast, reading
 * each one as a ComponentName and passing that app's label to the social-share analytics. If the
 * package cannot be found, the raw package name is reported instead, and any other failure is only
 * logged.
 */
package com.allalin.articlelibrary.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

class ApplicationSelectorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras!!
        for (key in extras.keySet()) {
            val app = intent.extras!!.get(key) as ComponentName?
            try {
                val applicationInfo = context.packageManager.getApplicationInfo(app!!.packageName, PackageManager.GET_META_DATA)
                val applicationName = context.packageManager.getApplicationLabel(applicationInfo) as String
                TWXNewAnalyticsService.getInstance(context)?.trackSocialShare(applicationName)
            } catch (exc: PackageManager.NameNotFoundException) {
                // The label lookup failed, so the package name is the best identifier left, and it
                // is still reported rather than dropped.
                TWXNewAnalyticsService.getInstance(context)?.trackSocialShare(app!!.packageName)
            } catch (exc: Exception) {
                TWXLogger.error("Unable to track social share: ${exc.message}")
            }
        }
    }
}
