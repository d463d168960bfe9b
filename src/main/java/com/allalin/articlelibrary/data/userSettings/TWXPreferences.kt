/*
 * Reads and writes flags and strings in the app's default SharedPreferences, each under a fixed
 * private key. Every setter uses apply, so a write is visible in memory at once and reaches disk
 * asynchronously. Purchases are stored as one boolean per product under the purchase. prefix,
 * which lets removeAllPurchases find and drop them all by scanning the keys.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The reader's stored user preferences and state (the app's default SharedPreferences).
 */
object TWXPreferences {
    /**
     * These are the stored keys; renaming one leaves the values saved under the old key
     * unreachable.
     */
    private const val kTwixlPreviewPublication = "twixl_preview_publication"
    private const val kPurchasePrefix = "purchase."
    private const val kSendAnalyticsData = "send_analytics_data"
    private const val kLastReportAProblemEmail = "last_report_a_problem_email"
    private const val kPushNotificationToken = "push_notification_token"
    private const val kSettingsChecksum = "settings_checksum"

    private fun preferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /** True while the app shows a preview publication (opened with appType=preview). */
    @JvmStatic
    fun isTwixlPreviewPublication(context: Context): Boolean =
        preferences(context).getBoolean(kTwixlPreviewPublication, false)

    @JvmStatic
    fun setTwixlPreviewPublication(isPreview: Boolean, context: Context) {
        preferences(context).edit().putBoolean(kTwixlPreviewPublication, isPreview).apply()
    }

    /** Remembers a product as bought, so it stays unlocked without asking the store again. */
    @JvmStatic
    fun registerPurchase(productIdentifier: String?, context: Context) {
        // A null productIdentifier yields the key purchase.null, and isRegisteredAsPurchase builds
        // the same key the same way.
        preferences(context).edit().putBoolean(kPurchasePrefix + productIdentifier, true).apply()
    }

    @JvmStatic
    fun isRegisteredAsPurchase(productIdentifier: String?, context: Context): Boolean =
        preferences(context).getBoolean(kPurchasePrefix + productIdentifier, false)

    @JvmStatic
    fun removeAllPurchases(context: Context) {
        val preferences = preferences(context)
        val editor = preferences.edit()
        // Removals only queue on the editor and take effect at apply, so the keys being iterated
        // stay unchanged during the loop.
        for (key in preferences.all.keys) {
            if (key.startsWith(kPurchasePrefix)) editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Defaults to true, so analytics are sent until the user turns them off.
     */
    @JvmStatic
    fun sendAnalyticsData(context: Context): Boolean =
        preferences(context).getBoolean(kSendAnalyticsData, true)

    @JvmStatic
    fun setSendAnalyticsData(sendAnalyticsData: Boolean, context: Context) {
        preferences(context).edit().putBoolean(kSendAnalyticsData, sendAnalyticsData).apply()
    }

    /**
     * Returns an empty string, not null, while no email has been stored.
     */
    @JvmStatic
    fun lastReportAProblemEmail(context: Context): String? =
        preferences(context).getString(kLastReportAProblemEmail, "")

    @JvmStatic
    fun setLastReportAProblemEmail(email: String, context: Context) {
        preferences(context).edit().putString(kLastReportAProblemEmail, email).apply()
    }

    /**
     * Empty until setPushNotificationToken has stored a token.
     */
    @JvmStatic
    fun pushNotificationToken(context: Context): String? =
        preferences(context).getString(kPushNotificationToken, "")

    @JvmStatic
    fun setPushNotificationToken(token: String, context: Context) {
        preferences(context).edit().putString(kPushNotificationToken, token).apply()
    }

    /** Checksum of the settings file the cache was last built with; empty until one is stored. */
    @JvmStatic
    fun settingsChecksum(context: Context): String? =
        preferences(context).getString(kSettingsChecksum, "")
}
