/*
 * Starts App Center crash reporting and adds app and device details to every crash report it
 * sends. performStartupTasks stores the context that generateErrorProperties reads later, then
 * turns reporting on through setUpMsAppCenterCrash. The listener set up there runs when a report
 * is about to be uploaded. It replaces the report's app version and build with the reader's own
 * values and records the report id in msAppCenterErrorReportId. It also attaches a properties text
 * block and the current log text.
 */
package com.allalin.articlelibrary.kits

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale

object TWXCrashKit {

	/**
	 * Set only by performStartupTasks; while it is null, generateErrorProperties leaves out the
	 * display name, identifier, UUID and screen lines.
	 */
	private var appContext: Context? = null

	/**
	 * Id of the last report passed to onBeforeSending; it stays null until a report is sent, and
	 * each later report overwrites it.
	 */
	var msAppCenterErrorReportId: String? = null

	@JvmStatic
	fun performStartupTasks(context: Context) {
		appContext = context

		TWXDebugKit.isDeveloperMode()
		// Reports from here on reach App Center, so startup errors of the kits that follow are
		// reported too.
		(context.applicationContext as? Application)?.let { setUpMsAppCenterCrash(it) }
	}

	/**
	 * The listener is registered before the service starts, so it is in place when reports are
	 * handled; the user id is the project id from reader settings.
	 */
	fun setUpMsAppCenterCrash(application: Application) {
		Crashes.setListener(getCrashesListener())
		AppCenter.start(application, "<APP_CENTER_APP_SECRET>", Crashes::class.java)
		AppCenter.setUserId(TWXReaderSettings.applicationId())
		Crashes.setEnabled(true)
	}

	private fun getCrashesListener(): AbstractCrashesListener {
		return object : AbstractCrashesListener() {
			/**
			 * Runs just before upload, so the version and build shown with the report come from
			 * reader settings rather than from the package.
			 */
			override fun onBeforeSending(report: ErrorReport) {
				report.device.appVersion = TWXReaderSettings.twixlVersion()
				report.device.appBuild = TWXReaderSettings.twixlBuild()

				msAppCenterErrorReportId = report.id

				TWXLogger.info("MS App Center before sending: Report ID: ${report.id} App Version: ${report.device.appVersion} App Build: ${report.device.appBuild}")
			}

			/**
			 * Returns two attachments: the properties text and the whole log text as a file; when
			 * errorReport is null only the version and build overwrite is skipped.
			 */
			override fun getErrorAttachments(errorReport: ErrorReport?): Iterable<ErrorAttachmentLog> {
				val textLog = ErrorAttachmentLog.attachmentWithText(generateErrorProperties(), "Properties")
				val binaryLog = ErrorAttachmentLog.attachmentWithBinary(TWXLogger.logText.toByteArray(), "LogFile.txt", "text/html")

				errorReport?.device?.appVersion = TWXReaderSettings.twixlVersion()
				errorReport?.device?.appBuild = TWXReaderSettings.twixlBuild()

				return listOf(textLog, binaryLog)
			}
		}
	}

	/**
	 * Throws every time, so a call never returns normally and the uncaught exception goes through
	 * the crash reporting set up above.
	 */
	fun generateMSAppCenterCrash() {
		throw RuntimeException("This is a test crash")
	}

	/**
	 * Builds lines of "   Label: value" under separator rules; the project id, build type and
	 * environment lines appear only when their value is non-empty, so an empty build type drops
	 * that line.
	 */
	fun generateErrorProperties(): String {
		var errorProperties = String.format("================================================================================") + "\n"

		// App Info
		if (!TextUtils.isEmpty(TWXReaderSettings.applicationId())) {
			errorProperties += String.format("   Project ID: %s", TWXReaderSettings.applicationId()) + "\n"
		}

		if (appContext != null) {
			errorProperties += String.format("   App Display Name: %s", TWXReaderSettings.fullAppName(appContext!!)) + "\n"
			errorProperties += String.format("   App Identifier: %s", TWXReaderSettings.appIdentifier(appContext!!)) + "\n"
		}

		errorProperties += String.format("   Twixl Publisher: %s (%s)", TWXReaderSettings.twixlVersion(), TWXReaderSettings.twixlBuild()) + "\n"
		errorProperties += String.format("   Android Version: %s", TWXReaderSettings.androidVersion()) + "\n"

		// App Info
		if (!TextUtils.isEmpty(TWXReaderSettings.appBuildType())) {
			errorProperties += String.format("   Build Type: %s", TWXReaderSettings.appBuildType()) + "\n"
		}

		if (!TextUtils.isEmpty(TWXReaderSettings.environment())) {
			errorProperties += String.format("   Environment: %s", TWXReaderSettings.environment()) + "\n"
		}

		errorProperties += String.format("   Reviewer Mode: %s", TWXReaderSettings.isReviewerMode()) + "\n"
		errorProperties += String.format("   Scanned App: %s", TWXReaderSettings.isScannedApp()) + "\n"


		// Device Info
		errorProperties += String.format("================================================================================") + "\n"
		if (appContext != null) {
			errorProperties += String.format("   Device UUID: %s", TWXDeviceKit.getUUID(appContext!!)) + "\n"
		}

		errorProperties += String.format("   Device Model: %s | %s", Build.MANUFACTURER, Build.MODEL) + "\n"
		if (appContext != null) {
			// Uses portrait width and height, so the values do not depend on the current
			// orientation.
			errorProperties += String.format("   Screen Size: %d x %d sp", TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(appContext!!), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(appContext!!)) + "\n"
			// Shows two decimals, so a density of 2.625 prints as 2.63.
			errorProperties += String.format("   Screen Density: %.2f", TWXPixelKit.getDensity(appContext!!)) + "\n"
		}
		// Only the language code, such as "en", without the region.
		errorProperties += String.format("   Device Language: %s", Locale.getDefault().language) + "\n"

		return errorProperties
	}

}
