/*
 * Runs the settings dialog, the report-a-problem form and the entitlements sign-in as a user
 * reaches them from the browse screen of project "demo". Each test then checks what the action
 * left behind: the platform's request log, stored preferences, the latest alert, intents that left
 * the app, or the Room database. Every settings test reaches the dialog the same way, through the
 * first options item of the launched screen and a settle. Small helpers press the dialog's send
 * item, hand URLs to the sign-in web view, collect the form's text fields and read the stored
 * token on a worker thread.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebsiteFragment
import com.allalin.host.ReaderHost
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The dialog screens as they open from the browse screen of the stand-in's project:
 * settings, report a problem and the entitlements sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXDialogActivityTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own host.
     */
    private val host = ReaderHost()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun stop() = host.stop()

    @Test
    fun analyticsSwitchStopsBothServicesAndIsShownAgainWhenSettingsReopen() {
        val platform = host.startPlatform()
        val settings = openSettings(host.launch(mapOf("project-id" to "demo")))
        // A fresh install starts with analytics switched on.
        val switch = settings.findViewById<SwitchCompat>(R.id.switch_analytics)!!
        assertTrue(switch.isChecked)

        // The click toggles the switch and runs its listener; the preference read on the next line
        // shows the listener stored the new value.
        switch.performClick()
        assertFalse(TWXPreferences.sendAnalyticsData(settings))
        // What the services stored since the start (their next dispatch is due within 30 s) stays.
        val sent = { platform.log().count { it.startsWith("analytics") } }
        // The count is taken before waiting 31 s, one second past the dispatch interval named
        // above, so an unchanged count means nothing new reached the platform.
        val before = sent()
        host.settle(quietMillis = 31_000)
        assertEquals(before, sent())

        // The dialog is closed and opened again, so the switch state is read afresh; an unchecked
        // switch shows the setting was stored, not just left in the view.
        settings.onBackPressed()
        // The screen that settle returns after the back press is used to open the settings again.
        val again = openSettings(host.settle())
        assertFalse(again.findViewById<SwitchCompat>(R.id.switch_analytics)!!.isChecked)
    }

    @Test
    fun settingsRegisterTheTestDeviceAndOpenThePrivacyPage() {
        val platform = host.startPlatform()
        val settings = openSettings(host.launch(mapOf("project-id" to "demo")))

        // A diagnostics row (see below), tapped where it sits hidden.
        settings.findViewById<View>(R.id.btn_register_test_device)!!.performClick()
        host.settle()
        // Any device id may sit between the fixed start and end; the whole log is the failure
        // message.
        assertTrue(platform.log().toString(), platform.log().any { it.startsWith("test device ") && it.endsWith(" for demo") })
        assertEquals(settings.getString(R.string.settings_register_test_device_success), alertMessage())
        // Dismissed so it is not taken for the latest dialog later and does not cover the next
        // tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        settings.findViewById<View>(R.id.btn_privacy_policy)!!.performClick()
        host.settle()
        // The privacy button puts a website fragment into the dialog's container; that fragment's
        // view is the web view whose last URL is checked.
        val website = settings.supportFragmentManager.findFragmentById(R.id.fragment_manager) as TWXWebsiteFragment
        // The page is the privacy file of project demo, served from the platform's origin.
        assertEquals(platform.origin() + "files/demo/pages/privacy.html", shadowOf(website.view as TWXWebView).lastLoadedUrl)
    }

    /**
     * The diagnostics rows (shown in reviewer and debug builds; this build is neither, so the rows
     * are tapped where they sit hidden): the database goes to the share sheet through the file
     * provider, and the crash test throws its crash, uncaught. (Whether App Center's handler gets it
     * depends on the first run in the JVM: the startup tasks run once per process.)
     */
    @Test
    fun settingsExportTheDatabaseThroughTheFileProviderAndThrowTheTestCrash() {
        host.startPlatform()
        val settings = openSettings(host.launch(mapOf("project-id" to "demo")))
        // Granted before the export tap, so the permission is already held when the export runs.
        shadowOf(settings.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        settings.findViewById<View>(R.id.btn_export_database)!!.performClick()
        host.settle()
        // Exactly one chooser must have left the app; single fails if there is none or more than
        // one. The send intent inside it carries the file as its stream.
        val send = host.outside.single { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // A content URI with the provider authority and the external_files path shows the file is
        // handed out through the file provider, not as a raw path.
        assertEquals("content://com.allalin.twixlreader.provider/external_files/temp.sqlite", stream.toString())
        val copy = File(settings.getExternalFilesDir(null), "temp.sqlite")
        // Every SQLite 3 database file begins with these 15 bytes, so this shows the copy is a
        // real database.
        assertEquals("SQLite format 3", copy.inputStream().use { String(it.readNBytes(15)) })

        // The crash is thrown inside performClick on the test thread, so assertThrows catches it
        // directly.
        val crash = assertThrows(RuntimeException::class.java) { settings.findViewById<View>(R.id.btn_crash_test)!!.performClick() }
        assertEquals("This is a test crash", crash.message)
    }

    @Test
    fun reportAProblemRefusesABadAddressAndAnEmptyTextThenPostsTheReportWithTheLog() {
        val platform = host.startPlatform()
        val settings = openSettings(host.launch(mapOf("project-id" to "demo")))
        // The report screen opens from the settings and replaces the settings in the dialog's
        // fragment container.
        settings.findViewById<View>(R.id.btn_report_a_problem)!!.performClick()
        host.settle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.fragment_manager) is TWXReportAProblemFragment)
        // The fields come in layout order; the first is the address, the third the description,
        // and the second is not used.
        val (email, _, description) = editTexts(settings.findViewById(R.id.fragment_manager)!!)
        // The log is read again on each call, so the lambda always sees the current reports.
        val reports = { platform.log().filter { it.startsWith("problem report") } }

        // An address with no @ sign and a valid description: only the address field gets an error.
        email.setText("reader-at-example.org")
        description.setText("The lighthouse article does not open.")
        send(settings)
        assertEquals(settings.getString(R.string.report_a_problem_error_email_address_invalid), email.error)
        assertNull(description.error)

        // Now the address is valid and the description empty; the earlier address error is cleared
        // when the form is sent again.
        email.setText("reader@example.org")
        description.setText("")
        send(settings)
        assertNull(email.error)
        assertEquals(settings.getString(R.string.report_a_problem_error_description_empty), description.error)
        // Both refused sends posted nothing.
        assertTrue(reports().isEmpty())

        description.setText("The lighthouse article does not open.")
        send(settings)
        // single shows the third send posted exactly one report.
        val report = reports().single()
        assertTrue(report, report.contains("from=reader@example.org to=support@example.org"))
        assertTrue(report, report.contains("text=The lighthouse article does not open."))
        // A report that ends in " log=0 chars" would have an empty log, so this shows the log was
        // attached.
        assertFalse(report, report.endsWith(" log=0 chars"))
        assertEquals(settings.getString(R.string.report_a_problem_thanks), alertMessage())
        // The address is kept as the last one used, so the form can offer it next time.
        assertEquals("reader@example.org", TWXPreferences.lastReportAProblemEmail(settings))
    }

    @Test
    fun signInStoresTheTokenRefusesAWrongPasswordAndSignsOut() {
        val platform = host.startPlatform()
        // The cast gives access to the project and collection that the navigator needs.
        val browse = host.launch(mapOf("project-id" to "demo")) as TWXBaseCollectionActivity
        TWXNavigator.navigateToEntitlementsForProject(browse.project!!, browse.collection, null, true, browse)
        val dialog = host.settle()
        val webView = dialog.findViewById<TWXWebView>(R.id.wv_entitlements_signup)!!
        val service = platform.origin() + "entitlements/demo"
        // The web view first loads the sign-in form from the project's entitlements service.
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.startsWith("$service?do=signin_form&"))

        // A wrong password makes the app load the signin_error page with the message as a query
        // parameter, and no token is stored.
        submit(webView, "$service?do=signin&username=reader@example.org&password_value=wrong")
        val refused = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("signin_error", refused.getQueryParameter("do"))
        assertEquals("Unknown user name or wrong password", refused.getQueryParameter("error"))
        // Before any successful sign-in the token may be null or empty, and both count as none.
        assertTrue(storedToken().isNullOrEmpty())

        // A correct password leads to signin_succeeded, and the token from that URL is the one
        // written to the project row.
        submit(webView, "$service?do=signin&username=reader@example.org&password_value=open-sesame")
        val accepted = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("signin_succeeded", accepted.getQueryParameter("do"))
        assertEquals("entitlement-token-reader-1", accepted.getQueryParameter("token"))
        assertEquals("entitlement-token-reader-1", storedToken())

        // The clear-token link sets the token to an empty string, not null, and closes the dialog,
        // leaving the browse screen on top.
        submit(webView, "tp-entitlements-clear-token://")
        assertEquals("", storedToken())
        assertTrue(host.describe(), host.top === browse)
    }

    private fun openSettings(browse: Activity): TWXDialogActivity {
        // Item 0 of the launched screen's options menu opens the settings; the cast on the next
        // line fails if another screen comes up instead.
        browse.onOptionsItemSelected(shadowOf(browse).optionsMenu.findItem(0))
        return host.settle() as TWXDialogActivity
    }

    private fun send(dialog: Activity) {
        // The send action is the dialog's own menu item, found by its id.
        dialog.onOptionsItemSelected(shadowOf(dialog).optionsMenu.findItem(TWXDialogActivity.MENU_ITEM_SEND))
        host.settle()
    }

    /** The sign-in page's form or link, as the web view hands it to the app before loading it. */
    private fun submit(webView: TWXWebView, url: String) {
        // linkTapped must return true, meaning the app took the URL instead of letting the web
        // view load it.
        assertTrue(host.linkTapped(webView, url))
        host.settle()
    }

    /**
     * Walks the view tree depth-first in child order, so the fields come back in layout order; any
     * view that is neither kind adds nothing.
     */
    private fun editTexts(view: View): List<TextInputEditText> =
        if (view is TextInputEditText) listOf(view)
        else if (view is ViewGroup) (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else emptyList()

    private fun alertMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** Room refuses the main thread, which is the test's. */
    private fun storedToken(): String? {
        // A single worker thread runs the Room query because Room refuses the main thread. The
        // 30-second limit turns a hang into a failure. Shutting down in finally ends the thread
        // even when the lookup throws or times out.
        val worker = Executors.newSingleThreadExecutor()
        try {
            return worker.submit<String?> {
                // A missing database, DAO or demo row throws here, and get passes it on wrapped in
                // an ExecutionException.
                TWXDatabaseHelper.getDatabase(host.context)!!.projectsDao()!!.getProjectById("demo")!!.entitlementToken
            }.get(30, TimeUnit.SECONDS)
        } finally {
            worker.shutdown()
        }
    }
}
