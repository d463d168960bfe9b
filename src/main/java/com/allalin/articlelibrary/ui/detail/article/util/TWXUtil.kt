/*
 * Holds two device helpers. One locks an activity to portrait or landscape based on the display's
 * current rotation; the other reports whether the active network uses cellular or Wi-Fi.
 * lockRotation maps the current rotation to a saved rotation and then to a requested screen
 * orientation.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import kotlin.jvm.JvmStatic

object TWXUtil {
    /**
     * Locks the orientation for a certain activity, in a either landscape or portrait mode.
     *
     * @param detailPageActivity activity to rotate the orientation
     * @param isPortrait the target orientation that should be chosen
     */
    @JvmStatic
    @SuppressLint("NewApi") //Disable warning
    fun lockRotation(detailPageActivity: Activity, isPortrait: Boolean) {
        // Android R and later read the display from the activity; older versions use the window
        // manager's default display.
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            detailPageActivity.display
        } else {
            (detailPageActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        }

        val rotation = display!!.rotation
        var savedRotation = rotation
        // Read from the same display as rotation, so the two values are equal here.
        val naturalRotation = display.rotation
        // A screen that is portrait at rotation 0 or 180 (a phone) is naturally portrait.
        val naturalPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ==
                (detailPageActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)

        // Asking for portrait at rotation 0 saves 270, which requests PORTRAIT; at 180 it saves
        // 90, which requests REVERSE_PORTRAIT.
        if ((naturalRotation == Surface.ROTATION_0 || naturalRotation == Surface.ROTATION_180) && isPortrait) {
            savedRotation = if (rotation == Surface.ROTATION_0) {
                Surface.ROTATION_270
            } else {
                Surface.ROTATION_90
            }
        }
        // Asking for landscape at rotation 90 saves 0, which requests LANDSCAPE; at 270 it saves
        // 180, which requests REVERSE_LANDSCAPE.
        if ((naturalRotation == Surface.ROTATION_90 || naturalRotation == Surface.ROTATION_270) && !isPortrait) {
            savedRotation = if (rotation == Surface.ROTATION_90) {
                Surface.ROTATION_0
            } else {
                Surface.ROTATION_180
            }
        }
        // A naturally portrait screen held at rotation 90 turns back to upright portrait.
        if (naturalPortrait && isPortrait && rotation == Surface.ROTATION_90) {
            savedRotation = Surface.ROTATION_270
        }

        // Any case not changed above keeps the current rotation, e.g. landscape requested at
        // rotation 0 gives LANDSCAPE.
        when (savedRotation) {
            Surface.ROTATION_0 -> detailPageActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_90 -> detailPageActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            Surface.ROTATION_180 -> detailPageActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            Surface.ROTATION_270 -> detailPageActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * True only when an active network exists and has cellular or Wi-Fi transport; other
     * transports, such as ethernet alone, give false.
     */
    @JvmStatic
    fun hasNetworkConnection(c: Context): Boolean {
        val connManager = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork: Network? = connManager.activeNetwork
        if (activeNetwork == null) return false

        val networkCapabilities = connManager.getNetworkCapabilities(activeNetwork)
        if (networkCapabilities != null) {
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
        return false
    }
}
