/*
 * Decides when to show the rate dialog, and shows it. Each launch of a project with
 * promptForAppStoreRating set adds one to a counter in private shared preferences, and the time of
 * the first launch is recorded there too. Once both thresholds are met and the context is an
 * Activity, the dialog is shown. A don't-show-again flag in the same file ends all counting and
 * prompting. Pressing Rate sets that flag and opens the store, trying the store app first and the
 * web page after that.
 */
package com.allalin.articlelibrary.util.apprater

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

/**
 * Asks the user to rate the app in the store: on request (tp-appstore-rating), and after some
 * launches and days when the project asks for it (promptForAppStoreRating).
 */
object TWXAppRater {
    private const val DAYS_UNTIL_PROMPT = 3
    /**
     * Both thresholds must be met: at least 7 launches and at least 3 days since the first launch.
     */
    private const val LAUNCHES_UNTIL_PROMPT = 7

    private const val PREFERENCES = "apprater"
    private const val kDontShowAgain = "dontshowagain"
    private const val kLaunchCount = "launch_count"
    private const val kFirstLaunch = "date_firstlaunch"

    /**
     * Counts this launch and shows the rate dialog once the project wants a prompt, the app has
     * been launched often enough and the first launch is long enough ago.
     */
    @JvmStatic
    fun configureWithProject(project: TWXProject?, context: Context) {
        if (project == null || !project.promptForAppStoreRating) return

        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Once the flag is set, launches are no longer counted.
        if (preferences.getBoolean(kDontShowAgain, false)) return

        val editor = preferences.edit()
        // Every qualifying launch is counted, whether or not the dialog then shows.
        val launchCount = preferences.getLong(kLaunchCount, 0) + 1
        editor.putLong(kLaunchCount, launchCount)

        var firstLaunch = preferences.getLong(kFirstLaunch, 0)
        // 0 means not yet recorded, so the first counted launch stores its own time.
        if (firstLaunch == 0L) {
            firstLaunch = System.currentTimeMillis()
            editor.putLong(kFirstLaunch, firstLaunch)
        }
        editor.apply()

        // For example, a 7th launch 2 days after the first shows nothing. The first launch after
        // day 3 then shows the dialog, and every later launch does too until a button sets the
        // flag.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT &&
            System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000 &&
            context is Activity
        ) {
            // The editor is passed on so that the buttons can save the flag.
            showRateDialog(context, editor)
        }
    }

    /**
     * Shows the rate dialog. "Rate" opens the app's store page and "No thanks" stops the prompts;
     * both are remembered through the editor when one is given.
     */
    @JvmStatic
    fun showRateDialog(activity: Activity, editor: SharedPreferences.Editor?) {
        val appName = TWXReaderSettings.fullAppName(activity)
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.app_rater_title, appName))
            .setMessage(activity.getString(R.string.app_rater_message, appName))
            .setPositiveButton(R.string.app_rater_rate) { _, _ ->
                editor?.putBoolean(kDontShowAgain, true)?.apply()
                // The flag is saved before the store page opens, so the prompt won't come back
                // even if the store can't be opened.
                openStorePage(activity)
            }
            .setNeutralButton(R.string.app_rater_later, null)
            .setNegativeButton(R.string.app_rater_no_thanks) { _, _ ->
                editor?.putBoolean(kDontShowAgain, true)?.apply()
            }
            .show()
    }

    private fun openStorePage(activity: Activity) {
        val packageName = TWXReaderSettings.appIdentifier(activity)
        try {
            // The market: scheme is handled by the store app. If nothing handles it, the web page
            // below opens instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
