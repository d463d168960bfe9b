/*
 * Backs a settings screen with data-binding properties and click handlers. It checks whether the
 * current project sells anything through Play Billing, toggles analytics collection, and opens
 * web, paywall and problem-report screens through the fragment switcher. It also restores
 * purchases and offers diagnostic actions. Long-running actions share the isLoading flag: each
 * sets it before starting and clears it in its completion callback. The export actions request
 * storage permission when it is missing; otherwise they copy or zip local files into external
 * storage and hand them to a share chooser through a FileProvider URI. Bindable getters read
 * preferences, reader settings and the project on every access instead of caching.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * activity and switcher are forced non-null with !! when passed to the base class, so constructing
 * with either one null throws NullPointerException. project may be null, and most actions check
 * project.get() before using it.
 */
class TWXSettingsViewModel(
    project: TWXProject?,
    collection: TWXCollection?,
    item: TWXContentItem?,
    activity: Activity?, fragment: TWXSettingsFragment?, switcher: TWXFragmentSwitcher?
) :
    TWXBaseFragmentViewModel<TWXSettingsFragment>(project, activity!!, fragment, switcher!!),
    PurchasesUpdatedListener {
    private val collection: TWXCollection?
    private val item: TWXContentItem?
    @JvmField
    var hasPurchases: ObservableBoolean = ObservableBoolean(false)
    /**
     * Shared busy flag for restore, test-device registration, disk usage and cache cleanup; each
     * sets it true before its asynchronous call and false in the callback.
     */
    @JvmField
    var isLoading: ObservableBoolean = ObservableBoolean(false)

    /**
     * shouldShowPurchases only reads project and activity, so starting it before collection and
     * item are assigned does not affect it. Its result arrives later through database and billing
     * callbacks.
     */
    init {
        shouldShowPurchases()
        this.collection = collection
        this.item = item
    }

    /**
     * Loads the project's durations from Room and collects their SKUs. It then opens a billing
     * connection, queries those SKUs first as in-app products and then as subscriptions, and
     * closes the connection after the second query answers. Does nothing when there is no project.
     */
    private fun shouldShowPurchases() {
        project.get() ?: return

        val skuList: MutableList<String?> = ArrayList()
        // executeQuery runs the DAO lookup; onResult receives its value untyped, hence the cast
        // below.
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<List<TWXDuration>> {
            override fun executeQuery(database: TWXDatabase): List<TWXDuration> {
                return database.durationDao()!!.getByProjectId(project.get()!!.id)
            }

            override fun onResult(result: Any?) {
                @Suppress("UNCHECKED_CAST") val result = result as List<TWXDuration>?
                for (duration in result!!) {
                    // component5 is the fifth constructor property of TWXDuration, collected here
                    // as the SKU.
                    val sku = duration.component5()
                    skuList.add(sku)
                }

                // With an empty list no billing connection is opened and hasPurchases stays false.
                // The flag is already set here, so the query results below can only set it true
                // again.
                if (skuList.size > 0) {
                    hasPurchases.set(true)

                    try {
                        // The view model itself is registered as the purchases listener, which is
                        // why the class implements PurchasesUpdatedListener.
                        val billingClient = BillingClient.newBuilder(activity)
                            .enablePendingPurchases()
                            .setListener(this@TWXSettingsViewModel)
                            .build()
                        // All work happens inside the setup callback. onBillingServiceDisconnected
                        // is empty, so a dropped connection is not retried here.
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // The BillingClient is ready. You can query purchases here.
                                    TWXLogger.info("Google In-app Billing is set up OK")

                                    val params1 = SkuDetailsParams.newBuilder()
                                        .setSkusList(skuList)
                                        .setType(BillingClient.SkuType.INAPP)
                                    // The subscription query starts from inside this callback
                                    // whatever its outcome, so the two queries run one after the
                                    // other on the same client.
                                    billingClient.querySkuDetailsAsync(
                                        params1.build()
                                    ) { responseCode: BillingResult, skuDetailsList ->
                                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                            TWXLogger.info("queryInventoryAsync result: %s", skuDetailsList.toString())

                                            // A SKU counts when any returned detail has the same
                                            // sku string. For example, SKUs [a, b] with details
                                            // only for b set the flag once.
                                            for (sku in skuList) {
                                                for (purchase in skuDetailsList) {
                                                    if (sku == purchase.sku) {
                                                        hasPurchases.set(true)
                                                    }
                                                }
                                            }
                                        }

                                        val params2 = SkuDetailsParams.newBuilder()
                                            .setSkusList(skuList)
                                            .setType(BillingClient.SkuType.SUBS)
                                        billingClient.querySkuDetailsAsync(
                                            params2.build()
                                        ) { responseCode1: BillingResult, skuDetailsList1 ->
                                            if (responseCode1.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList1 != null) {
                                                TWXLogger.info("queryInventoryAsync result: %s", skuDetailsList1.toString())

                                                for (sku in skuList) {
                                                    for (purchase in skuDetailsList1) {
                                                        if (sku == purchase.sku) {
                                                            hasPurchases.set(true)
                                                        }
                                                    }
                                                }
                                            }

                                            // Closed only after the subscription query returns,
                                            // since both queries use this client.
                                            billingClient.endConnection()
                                        }
                                    }
                                } else {
                                    // On failed setup the response code is logged and the
                                    // connection closed; hasPurchases keeps the true value set
                                    // above.
                                    TWXLogger.paywallLog(
                                        "Google In-app Billing setup failed (settings): ",
                                        billingResult.responseCode
                                    )
                                    billingClient.endConnection()
                                }
                            }

                            override fun onBillingServiceDisconnected() {

                            }
                        })
                    } catch (ex: Exception) {
                        // Any exception thrown while building or connecting the client is logged
                        // and not rethrown.
                        TWXLogger.error(ex)
                    }
                }
            }
        })
    }

    @Bindable
    fun getShouldSimulateAppPurchases(): Boolean {
        // Returns false whenever no SKU was found, regardless of the kit's simulation setting.
        // Because hasPurchases is filled asynchronously, an early read can see false.
        if (!hasPurchases.get()) return false
        return TWXInAppPurchasesKit.shouldSimulateInAppPurchases(activity)
    }

    @Bindable
    fun getAnalyticsEnabled(): Boolean {
        return TWXPreferences.sendAnalyticsData(activity)
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        TWXPreferences.setSendAnalyticsData(enabled, activity)
        // The preference and both analytics services are updated together so the stored choice and
        // current collection never disagree.
        TWXAnalyticsService.getInstance(activity)!!.setAnalyticsCollectionEnabled(enabled)
        TWXNewAnalyticsService.getInstance(activity)!!.setAnalyticsCollectionEnabled(enabled)
    }

    /**
     * Reviewers, and sessions without a project, get the fixed platform privacy page; everyone
     * else gets the project's own privacyPolicyUrl. Either way the URL reaches the web view under
     * the url.webview key.
     */
    fun goToPrivacyPolicy() {
        val thisProject = project.get()

        val bundle = Bundle()
        try {
            if (!isReviewer() && thisProject != null) {
                bundle.putString("url.webview", thisProject.privacyPolicyUrl)
            } else {
                bundle.putString("url.webview", "https://platform.vendor.example/privacy?app=reader")
            }
        } catch (ignored: Exception) {
        }
        // The switch runs even if filling the bundle failed, in which case the web view gets a
        // bundle without a URL.
        switcher.switchFragment(5, "to_webview", bundle)
    }

    /**
     * Opens the paywall with the restore button hidden. Without a project nothing happens, and any
     * exception from the switch is swallowed.
     */
    fun goToSubscriptions() {
        try {
            if (project.get() != null) {
                val bundle = Bundle()
                bundle.putInt("paywall_type", 2)
                bundle.putBoolean("displayPaywallRestoreButton", false)
                switcher.switchFragment(4, "paywall", bundle)
            }
        } catch (ignored: Exception) {
        }
    }

    fun restorePreviousPurchases() {
        // Scanned apps never contact the restore repository and simply show the
        // no-previous-purchases message.
        if (!TWXReaderSettings.isScannedApp()) {
            isLoading.set(true)
            // The repository needs a non-null project, forced with !!. start launches the restore,
            // and complete receives null on success or an error string otherwise.
            TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                override fun complete(error: String?) {
                    isLoading.set(false)

                    if (error != null) {
                        // This exact text, compared ignoring case, is treated as an empty restore
                        // rather than a failure, and the activity stays open.
                        if (error.equals("No previous purchases were restored", ignoreCase = true)) {
                            TWXAlerter.showMessage(
                                R.string.restore_previous_purchases,
                                R.string.no_previous_purchases,
                                activity,
                                null
                            )
                        } else {
                            // Any other error text is parsed as an integer billing response code
                            // and translated by getErrorMessage. After the user dismisses the
                            // error, the activity is finished.
                            val message: String? =
                                getErrorMessage(error.toInt())
                            TWXLogger.error(message)
                            TWXAlerter.showError(
                                message,
                                activity,
                                object : TWXCallback {
                                    override fun callback() {
                                        TWXActivityKit.finishWithMessage(
                                            1,
                                            activity
                                        )
                                    }
                                })
                        }
                    } else {
                        // A successful restore finishes the activity with the same code used after
                        // an error.
                        TWXActivityKit.finishWithMessage(1, activity)
                    }
                }
            }, project.get()!!, activity).start()
        } else {
            TWXAlerter.showMessage(
                R.string.restore_previous_purchases,
                R.string.no_previous_purchases,
                activity,
                null
            )
        }
    }

    /**
     * Always opens the fixed help redirect in the web view; no project is needed.
     */
    fun goToSupportSite() {
        val bundle = Bundle()
        try {
            bundle.putString("url.webview", "https://api.vendor.example/redirect/help")
        } catch (ignored: Exception) {
        }
        switcher.switchFragment(5, "to_support_site", bundle)
    }

    fun goToReportAProblem() {
        switcher.switchFragment(1, "to_report_a_problem", null)
    }

    fun registerTestDevice() {
        isLoading.set(true)

        if (project.get() != null) {
            RegisterCalls.registerTestDevice(
                activity,
                project.get()!!,
                object : TWXRetroCallback<RegisterModel?>() {
                    // The success alert shows regardless of the status code passed to onResponse.
                    override fun onResponse(statusCode: Int, objectT: RegisterModel?) {
                        TWXAlerter.showMessage(R.string.settings_register_test_device_success, activity)
                        isLoading.set(false)
                    }

                    override fun onFailure(t: Throwable?) {
                        isLoading.set(false)
                        // t is forced non-null, so this callback relies on receiving a throwable.
                        TWXAlerter.showError(t!!.message, activity)
                    }
                })
        }
    }

    /**
     * The log path is turned into a file URL for the web view; for example, /data/x/log.html
     * becomes file:/data/x/log.html. The switch happens only once the URL is built; failures are
     * logged and nothing opens.
     */
    fun showAdvancedFilterLog() {
        val thisProject = project.get()

        val bundle = Bundle()
        if (thisProject != null) {
            val path = thisProject.getAdvancedFilterLogPath(activity)
            try {
                val url = File(path).toURI().toURL().toString()
                bundle.putString("url.webview", url)

                switcher.switchFragment(5, "to_webview", bundle)
            } catch (ignored: Exception) {
                TWXLogger.error(ignored)
            }
        }
    }

    fun calculateDiskUsage() {
        isLoading.set(true)
        // The completion's string argument carries the usage report, not an error, and is shown as
        // an info alert.
        TWXDiskUsageKit.diskUsageInfo(activity, object : TWXCallbackCompletion {
            override fun complete(error: String?) {
                isLoading.set(false)
                TWXAlerter.showOpenMessage("Info", error, activity, null)
            }
        })
    }

    fun cleanUpCache() {
        isLoading.set(true)
        // Only clears the busy flag when cleanup reports back; no message is shown.
        TWXCacheKit.fullCleanupCache(activity, object : TWXCallback {
            override fun callback() {
                isLoading.set(false)
            }
        })
    }

    fun crashTheApp() {
        // Throws unconditionally; nothing here catches it, so it propagates to whoever invoked the
        // handler.
        throw RuntimeException("This is a test crash")
    }

    fun exportDatabase() {
        // Exports the main Room database file under the subject A regular database.
        exportADatabase(File(TWXDatabaseHelper.getDatabasePath(activity)), "A regular database")
    }


    companion object {
        /**
         * Copies src to dst in 1024-byte chunks. Both streams are closed by use even when a read
         * or write throws, and the IOException propagates. The loop ends when read returns -1 at
         * end of file.
         */
        @Throws(IOException::class)
        private fun copy(src: File?, dst: File?) {
            FileInputStream(src).use { `in` ->
                FileOutputStream(dst).use { out ->

                    // Transfer bytes from in to out
                    val buf = ByteArray(1024)
                    var len: Int
                    while (`in`.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
            }
        }
    }

    private fun exportADatabase(path: File, subject: String) {
        // Without storage permission this only asks for it, and only when the system says no
        // rationale is needed; with a rationale pending, nothing happens. Either way nothing is
        // exported on this call, so the export must be triggered again after permission is
        // granted.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    203
                )
            }
        } else {
            // A missing source file shows an error instead of sharing.
            if (path.exists()) {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.setType("application/x-sqlite3")

                // From API 30 the copy goes to the app-specific external files directory; earlier
                // releases use the public Downloads folder. The file name temp.sqlite is fixed, so
                // each export overwrites the previous copy.
                val fileName = if (Build.VERSION.SDK_INT >= 30) {
                    val file = activity.getExternalFilesDir(null)
                    file!!.path + "/temp.sqlite"
                } else {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/temp.sqlite"
                }
                val toLocation = File(fileName)

                // An IOException here is only printed; the share below still runs with whatever
                // the target file holds.
                try {
                    if (toLocation.exists()) {
                        toLocation.delete()
                        toLocation.createNewFile()
                    } else {
                        toLocation.createNewFile()
                    }
                    copy(path, toLocation)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                // trimIndent drops the blank first and last lines, so this becomes a single line
                // plus a newline, such as Here you have the database from pkg followed by a line
                // break. Each project block below adds text like Last project Id:42 and a newline
                // in the same way.
                var databaseInfo = """
                Here you have the database from ${activity.applicationContext.packageName}
                
                """.trimIndent()
                val project = project.get()
                if (project != null) {
                    databaseInfo += """
                        Last project Id:${project.id}
                        
                        """.trimIndent()
                    databaseInfo += """
                        Last project Title:${project.title}
                        
                        """.trimIndent()
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, databaseInfo)
                // The authority is the package name plus .provider. A FileProvider must be
                // declared with that authority and a path covering the export directory, or
                // getUriForFile throws IllegalArgumentException.
                val uriForFile = FileProvider.getUriForFile(
                    activity,
                    activity.applicationContext.packageName + ".provider",
                    toLocation
                )
                sendIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
                // setFlags replaces all existing flags, so it must come before addFlags. In the
                // other order the read grant would be lost and the receiving app could not open
                // the URI.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(Intent.createChooser(sendIntent, "Export Database"))
            } else {
                TWXAlerter.showError("Database does not exist", activity)
            }
        }
    }

    /**
     * Exports the per-project search database; without a project nothing happens.
     */
    fun exportSearchDatabase() {
        val thisProject = project.get()

        if (thisProject != null) {
            val path: File = TWXDatabaseHelper.getSearchDBPath(activity, thisProject.id)
            exportADatabase(path, "The Search Database")
        }
    }

    fun exportCache() {
        // Permission handling matches exportADatabase and uses the same request code.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    203
                )
            }
        } else {
            // Same location rule as the database export, with the fixed name cache.zip overwritten
            // each time.
            val fileName = if (Build.VERSION.SDK_INT >= 30) {
                val file = activity.getExternalFilesDir(null)
                file!!.path + "/cache.zip"
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/cache.zip"
            }
            val toLocation = File(fileName)

            if (toLocation.exists()) {
                toLocation.delete()
            }

            // A creation failure is only printed; zipping still opens its own output stream on the
            // path.
            try {
                toLocation.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Zips the whole internal files directory. The boolean result of zipFileAtPath is not
            // checked, so the share opens even if zipping failed.
            val fromLocation = activity.filesDir.absolutePath
            zipFileAtPath(fromLocation, toLocation.absolutePath)

            val i = Intent(Intent.ACTION_SEND)
            i.putExtra(Intent.EXTRA_SUBJECT, "Cache")
            i.putExtra(Intent.EXTRA_TEXT, "Zip zip")
            i.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    activity,
                    activity.applicationContext.packageName + ".provider", toLocation
                )
            )
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(i, "Export Cache"))
        }
    }

    /**
     * Returns true once the archive is closed, and false after any exception, which is printed. A
     * directory is zipped recursively with entry names relative to its parent; a single file
     * becomes one entry named by its last path segment.
     */
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        val BUFFER: Int = 2048
        val sourceFile = File(sourcePath)
        try {
            val fos = FileOutputStream(toLocation)
            val out = ZipOutputStream(BufferedOutputStream(fos))
            if (sourceFile.isDirectory) {
                // Passing the parent's length keeps the source folder's own name in each entry.
                // For example, parent /data/user/0/pkg (16 characters) and file
                // /data/user/0/pkg/files/a/b.bin give the entry /files/a/b.bin.
                zipSubFolder(out, sourceFile, sourceFile.parent!!.length)
            } else {
                val buffer = ByteArray(BUFFER)
                val origin = FileInputStream(sourcePath)
                val fis = BufferedInputStream(origin, BUFFER)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified()
                out.putNextEntry(entry)
                var count: Int

                // read returns -1 at end of file, so each pass copies up to 2048 bytes until the
                // file is exhausted.
                while (fis.read(buffer, 0, BUFFER).also { count = it } != -1) {
                    out.write(buffer, 0, count)
                }
            }
            // close finishes the zip by writing its central directory, so the archive is complete
            // only once this runs.
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @Throws(IOException::class)
    private fun zipSubFolder(
        out: ZipOutputStream, folder: File,
        basePathLength: Int
    ) {
        val BUFFER = 2048
        val fileList = folder.listFiles()!!
        var origin: BufferedInputStream? = null
        for (file in fileList) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val unmodifiedFilePath = file.path
                val relativePath = unmodifiedFilePath
                    .substring(basePathLength)
                val data = ByteArray(BUFFER)
                val fi = FileInputStream(unmodifiedFilePath)
                origin = BufferedInputStream(fi, BUFFER)
                val entry = ZipEntry(relativePath)
                entry.time = file.lastModified()
                out.putNextEntry(entry)
                var count: Int
                // Each file is copied in 2048-byte chunks, and its input is closed before the next
                // file starts.
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                origin.close()
            }
        }
    }

    /**
     * Splits on / and takes the last piece, so /a/b/c.txt gives c.txt. A path ending in / gives an
     * empty name, because split keeps the trailing empty piece.
     */
    private fun getLastPathComponent(filePath: String): String {
        val segments = filePath.split("/").toTypedArray()
        if (segments.size == 0) return ""
        val lastPathComponent = segments[segments.size - 1]
        return lastPathComponent
    }

    /**
     * Required by PurchasesUpdatedListener for the client built in shouldShowPurchases; this
     * screen starts no purchase, and the body ignores updates.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

    }

    /**
     * Maps a billing response code to a user-facing message built from the purchase_error
     * template. Returns null for OK, ITEM_ALREADY_OWNED and USER_CANCELED, and for
     * SERVICE_DISCONNECTED when the user is a reviewer. SERVICE_TIMEOUT and any unlisted code put
     * the raw number into the template.
     */
    private fun getErrorMessage(responseCode: Int): String? {
        var errorMessage: String? = null
        when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_billing_unavailable)
                    )

            // Uses the same reason text as ERROR, so both codes produce identical messages.
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                val reason =
                    getString(R.string.purchase_error_error)
                errorMessage =
                    getString(R.string.purchase_error, reason)
            }

            BillingClient.BillingResponseCode.ERROR ->
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_error)
                    )

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->         //  Billing API version is not supported for the type requested.
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_feature_not_supported)
                    )

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> errorMessage = null
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->         //  Requested action on the item failed since it is not owned by
                //  the user.
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_item_not_owned)
                    )

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->         //  Requested product is not available for purchase
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_item_unavailable)
                    )

            BillingClient.BillingResponseCode.OK -> errorMessage = null
            // Reviewers get no message for a dropped service; others get the disconnected text.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                errorMessage = if (isReviewer()) {
                    null
                } else {
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_service_disconnected)
                    )
                }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->         //  Network connection is down
                errorMessage =
                    getString(
                        R.string.purchase_error,
                        getString(R.string.purchase_error_service_unavailable)
                    )

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT ->
                errorMessage =
                    getString(R.string.purchase_error, responseCode)

            BillingClient.BillingResponseCode.USER_CANCELED ->         //  The user canceled the purchase, so no error is shown
                errorMessage = null

            else -> errorMessage = getString(R.string.purchase_error, responseCode)
        }

        return errorMessage
    }

    @get:Bindable
    val isNotificationEnabled: Boolean
        get() {
            // True only when the build type is not android-google-play (compared ignoring case)
            // and a non-empty push token is stored; if either condition fails, it is false.
            return !TWXReaderSettings.appBuildType().equals(
                "android-google-play",
                ignoreCase = true
            ) && !TextUtils.isEmpty(TWXPreferences.pushNotificationToken(activity))
        }

    @get:Bindable
    val hasAdvancedFilterLog: Boolean
        get() {
            // Builds of type android-google-play never report a log. Otherwise the project
            // decides, with false when there is no project.
            val isGooglePlay = TWXReaderSettings.appBuildType().equals(
                "android-google-play",
                ignoreCase = true
            )
            if (isGooglePlay) return false
            val thisProject = project.get()
            return thisProject?.hasAdvancedFilterLog(activity) ?: false
        }

    @get:Bindable
    val privacyPolicyTitle: String?
        get() {
            // Reviewers see the fixed string resource; others see the project's button title, or
            // null without a project.
            if (isReviewer()) return getString(R.string.settings_privacy_policy)
            val thisProject = project.get()
            return if (thisProject != null) thisProject.privacyPolicyButtonTitle else null
        }

    /**
     * Reviewers see the name, version and build from twixlVersion; everyone else sees the full app
     * name.
     */
    @get:Bindable
    val versionInfo: String?
        get() = if (isReviewer()) twixlVersion else TWXReaderSettings.fullAppName(activity)

    @get:Bindable
    private val twixlVersion: String?
        get() = TWXReaderSettings.appName(activity) + " " + TWXReaderSettings.twixlVersion() + " build " + TWXReaderSettings.twixlBuild()

    /**
     * The end year is the device's current calendar year, read on every access.
     */
    @get:Bindable
    val copyrightInfo: String
        get() = "© 2010-${Calendar.getInstance().get(Calendar.YEAR)} Sample Publishing BVBA."


}
