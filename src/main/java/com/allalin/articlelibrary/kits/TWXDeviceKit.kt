/*
 * Reads device facts from the Android framework and turns them into plain values or short labels:
 * an install identifier, screen sizes, device class, orientation, theme, installer and network
 * state. Most methods only read from a Context. State lives in the cached density field and in the
 * uuid and install_date keys that getUUID writes to the default shared preferences. Screen sizes
 * come from getDisplay and the display's real metrics, then feed the portrait helpers, the
 * density-scaled sizes and twxDeviceType.
 */
package com.allalin.articlelibrary.kits

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.appcompat.R
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object TWXDeviceKit {

    /**
     * Returns the id stored under uuid, and creates it only when that key is missing or empty: the
     * MD5 of ANDROID_ID followed by the package name. Later calls return the same value while the
     * preference exists. The first write also records install_date in epoch seconds. apply()
     * writes to disk asynchronously, but the in-memory preferences already hold the new value for
     * later calls. Returns null if MD5 is unavailable.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getUUID(c: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(c)
        // Check in preferences
        var id = prefs.getString("uuid", "")
        if (TextUtils.isEmpty(id)) {
            val editor = prefs.edit()

            val asaid = Settings.Secure.getString(
                c.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val encrypted = asaid + c.packageName
            id = md5(encrypted)

            editor.putString("uuid", id)
            editor.putLong(
                "install_date",
                System.currentTimeMillis() / 1000
            )
            editor.apply()
        }
        return id
    }

    /**
     * Formats each of the 16 digest bytes as two hex digits, giving a 32-character lowercase
     * string. %02X keeps leading zeros, so byte 0x0A becomes 0a, not a.
     */
    private fun md5(input: String): String? {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val messageDigest = md.digest(input.toByteArray())

            val no = StringBuilder()
            for (b in messageDigest) no.append(String.format(Locale.ENGLISH, "%02X", b))
            no.toString().lowercase(Locale.getDefault())
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error(e)
            null
        }
    }

    /**
     * Cached display density shared by all callers; 0 means not yet read, so the first caller's
     * Context fixes the value for the rest of the process.
     */
    private var density = 0f

    @JvmStatic
    fun getDensity(context: Context): Float {
        if (density == 0f) {
            val displayMetrics = context.resources.displayMetrics
            density = displayMetrics.density
        }
        return density
    }

    /**
     * Divides the shorter screen side in real pixels by density and truncates, e.g. 1080 / 2.625 =
     * 411; gives 0 when no display is found.
     */
    @JvmStatic
    fun getScreenWidthPortraitAsScaledPixels(context: Context): Int {
        val screenWidth = getScreenWidthPortrait(context)
        return (screenWidth / getDensity(context)).toInt()
    }

    /**
     * Same as the width variant but with the longer side, e.g. 2340 / 2.625 = 891.
     */
    @JvmStatic
    fun getScreenHeightPortraitAsScaledPixels(context: Context): Int {
        val screenHeight = getScreenHeightPortrait(context)
        return (screenHeight / getDensity(context)).toInt()
    }

    /**
     * Uses the shorter side whatever the current orientation, so a landscape 2340x1080 screen
     * still reports 1080.
     */
    private fun getScreenWidthPortrait(context: Context): Int {
        // Returns the smallest screen dimension. Will be the width in this case.
        return getScreenWidth(context).coerceAtMost(getScreenHeight(context))
    }

    private fun getScreenHeightPortrait(context: Context): Int {
        // Returns the largest screen dimension. Will be the height in this case.
        return getScreenWidth(context).coerceAtLeast(getScreenHeight(context))
    }

    @JvmStatic
    fun getActionBarHeight(context: Context): Int {
        // 64 is kept only when reading the dimension throws; if the conversion afterwards throws,
        // the raw pixel value from getDimension is returned instead.
        var height = 64 // Default 64
        try {
            height =
                context.resources.getDimension(R.dimen.abc_action_bar_default_height_material)
                    .toInt()
            height = TWXPixelKit.deviceToScaledPixel(height.toFloat(), context)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
        return height
    }

    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Reads a boolean resource, so the answer follows whichever resource qualifiers supply
     * isTablet for the current configuration.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(com.allalin.articlelibrary.R.bool.isTablet)
    }

    @JvmStatic
    fun isPhone(context: Context): Boolean {
        return !isTablet(context)
    }

    /**
     * Classes by the tablet flag plus the portrait width and height in real pixels, and both
     * thresholds must be met. A tablet at 800x1280 gives android10, a phone at 1080x2340 gives
     * phone_l, and a phone at 720x1600 gives phone_m. When no display is found both sides are 0,
     * so the smallest label of each group is returned.
     */
    @JvmStatic
    fun twxDeviceType(context: Context): String {
        val width = getScreenWidthPortrait(context)
        val height = getScreenHeightPortrait(context)

        return if (isTablet(context)) {
            // Tablet
            if (width >= 800 && height >= 1280) {
                "android10"
            } else {
                "android7"
            }
        } else {
            // Smartphone
            if (width >= 1080 && height >= 1920) {
                "phone_l"
            } else if (width >= 720 && height >= 1280) {
                "phone_m"
            } else {
                "phone_s"
            }
        }
    }

    fun deviceModel(ctx: Context): String {
        // The infix and binds tighter than >=, so only the masked size class is compared: large
        // and xlarge layouts both give android-tablet.
        return if (ctx.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            "android-tablet"
        } else {
            "android-phone"
        }
    }

    fun deviceOrientation(ctx: Context): String {
        // Any orientation other than landscape, including undefined, is reported as portrait.
        return if (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "landscape"
        } else {
            "portrait"
        }
    }

    @SuppressLint("UsableSpace")
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        // Real metrics cover the full display including system bar areas; returns 0 when
        // getDisplay finds no display.
        val display = getDisplay(context)
        if (display != null) {
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
        return 0
    }

    @SuppressLint("UsableSpace")
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val display = getDisplay(context)
        if (display != null) {
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
        return 0
    }

    /**
     * On API 30 and later Context.display throws for contexts not tied to a display, such as the
     * application context. The catch turns that into null, which the size getters report as 0.
     */
    private fun getDisplay(context: Context): Display? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display
            } else {
                @Suppress("DEPRECATION")
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Epoch seconds of the first install as text, read from the package manager rather than from
     * the install_date preference; empty on any failure.
     */
    @JvmStatic
    fun twxInstallDate(context: Context): String {
        return try {
            (context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).firstInstallTime / 1000).toString()
        } catch (e: Exception) {
            TWXLogger.error("Failed to get install date", e)
            ""
        }
    }

    // Distribution
    @JvmStatic
    fun getDistributionInfo(context: Context): String {
        // A null installer name makes !! throw, which the catch absorbs, so null and empty names
        // both end in an empty string.
        try {
            val installerPackageName = getInstallerPackageName(context)

            if (installerPackageName!!.isNotEmpty()) {
                return installerPackageName
            }
        } catch (ignore: Throwable) {
            // do nothing
        }
        return ""
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getInstallerPackageName(context: Context): String? {
        val packageName = context.packageName

        // API 30 and later use getInstallSourceInfo, older versions the deprecated
        // getInstallerPackageName; either may return null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(packageName)
        }
    }

    @JvmStatic
    fun twxDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // No trimming or deduplication, so a model string that already starts with the
        // manufacturer name repeats it.
        return manufacturer + " " + model
    }

    @JvmStatic
    fun isTelephonyEnabled(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
                as TelephonyManager
        // Only a ready SIM counts, so absent, locked or PIN-required cards give false.
        return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
    }

    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun twixlUiStyle(context: Context): String {
        // Masks uiMode to its night bits; night mode set to no or left undefined both give light.
        return if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        ) {
            "dark"
        } else {
            "light"
        }
    }

    /**
     * True only when the active network has Wi-Fi, cellular or Ethernet transport. It checks the
     * transport type, not whether the network actually reaches the internet. No active network, a
     * missing service or other transports such as Bluetooth give false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager?
        return connectivityManager?.let {
            val capabilities = connectivityManager.getNetworkCapabilities(it.activeNetwork)
            capabilities?.hasTransport(TRANSPORT_WIFI) == true ||
                    capabilities?.hasTransport(TRANSPORT_CELLULAR) == true ||
                    capabilities?.hasTransport(TRANSPORT_ETHERNET) == true
        } ?: false
    }
}
