/*
 * Collects fixed values shared across the app: button dimensions, default style and file-name
 * strings, the names of the collection view modes, and the key strings under which settings and
 * preferences are stored.
 */
package com.allalin.articlelibrary.util

/**
 * TWXAppConstants: List of default strings used throughout the app.
 */
@Suppress("UNUSED")
object TWXAppConstants {

    const val kTwixlUUID = "C39320802F864F28A704D1AE7D2D80C8"

    const val kButtonWidth = 300
    const val kButtonHeight = 44

    //Integer Defaults
    const val kSystemBarHeight = "kSystemBarHeight"

    //Strings
    const val kTextStyleLight = "light"
    /**
     * Default tint is a six-digit hex RGB string, the form Android's color parsing accepts.
     */
    const val kDefaultAppTintColor = "#007AFF"
    const val kIndexFileName = "index.html"
    const val kPreloadSuffix = "_preload"
    const val kTwxPreviewPublication = "twxPreviewPublication"

    const val kCollectionViewModeBrowse = "browse"
    const val kCollectionViewModeDetail = "detail"

    //Preferences
    const val kPreferenceShouldSimulateAppPurchases = "kshouldSimulateAppPurchases"
    /**
     * These strings name preference entries, so changing one loses whatever was stored under the
     * old key.
     */
    const val kPreferenceAllowAnalytics = "kPreferenceAllowAnalytics"
    const val kSettingsChecksum = "kSettingsChecksum"
    const val kPushNotificationToken = "kPushNotificationToken"
    const val kPreferenceLastReportAProblemEmail = "kPreferenceLastReportAProblemEmail"
}
