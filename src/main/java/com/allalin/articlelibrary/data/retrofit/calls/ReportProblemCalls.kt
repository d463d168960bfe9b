/*
 * Sends a problem report to the distribution API with the user's email and text, the current
 * logger text and an optional ticket id. It uses the project's support address and id, and falls
 * back to a fixed address and to the reader's application id when the project or its fields are
 * null. The context must not be null, because it is dereferenced before anything is sent.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXString

import retrofit2.Call

object ReportProblemCalls : TWXRetrofitBase() {

    @JvmStatic
    fun reportAProblem(context: Context?, project: TWXProject?, email: String?, reportText: String?, ticketId: String?, callback: TWXRetroCallback<Void>?) {
        val call: Call<Void>?
        val applicationName = TWXTranslationKit.translate(context!!, R.string.report_a_problem_email_subject)
        val supportEmail = project?.supportEmail ?: "supportlog@vendor.example"
        val projectId = project?.id ?: TWXReaderSettings.applicationId()

        val baseValues = getBaseValues(context).toMutableMap()

        // An empty id leaves app_key as getBaseValues set it; a non-empty id overrides it.
        if (projectId.isNotEmpty()) {
            baseValues["app_key"] = projectId
        }

        // Null email, report text and log become empty strings through safeEmptyString, and a null
        // ticketId becomes "". The subject reads "[full app name] translated subject".
        call = getDistributionApi(
            context,
            projectId,
            true
        )!!.reportAProblem(baseValues, supportEmail, TWXString.safeEmptyString(email),
            TWXString.safeEmptyString(reportText),
            TWXString.safeEmptyString(TWXLogger.logText), "1",
            ticketId ?: "",
            "[" + TWXReaderSettings.fullAppName(context) + "] " + applicationName
        )

        call?.enqueue(TWXCallback(callback))
    }
}
