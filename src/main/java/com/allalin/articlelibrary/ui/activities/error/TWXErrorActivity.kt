/*
 * Shows an error screen built in code: a full-size white RelativeLayout holding a
 * TWXErrorWithButtonView with the message passed in the intent. When the message is JSON with an
 * "error" key, only that value is shown, unless the ALLOW_JSON_ERROR_MESSAGE extra is false. The
 * SHOW_REPORT_A_PROBLEM extra chooses the button: it opens report-a-problem through TWXNavigator,
 * or otherwise acts as back.
 */
package com.allalin.articlelibrary.ui.activities.error

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TWXErrorActivity : TWXBaseActivity() {
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this
        hideNavigationTools()

        // Both boolean extras default to true when the caller omits them.
        val allowReportingAProblem = intent.getBooleanExtra(SHOW_REPORT_A_PROBLEM, true)
        var errorMessage = intent.getStringExtra("errorMesssage")

        // For example {"error":"Timeout"} is shown as "Timeout". A JSON array passes isJSONValid
        // but makes JSONObject throw, which is caught, so the raw text stays.
        if (intent.getBooleanExtra(ALLOW_JSON_ERROR_MESSAGE, true) && errorMessage != null && isJSONValid(errorMessage)) try { val obj = JSONObject(errorMessage); if (obj.has("error")) errorMessage = obj.getString("error") } catch (e: JSONException) {}

        // -1 is MATCH_PARENT for both width and height, so the error view fills the screen.
        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        val rootView = RelativeLayout(this)
        rootView.setBackgroundColor(Color.WHITE)

        if (allowReportingAProblem) rootView.addView(TWXErrorWithButtonView(this, translate(R.string.error_view_title), errorMessage, translate(R.string.report_a_problem_report_button_title), object: TWXCallback {
            override fun callback() {
                // Only this activity is given to the navigator; the three other arguments are
                // null.
                TWXNavigator.navigateToReportAProblemForProject(null, null, null, this@TWXErrorActivity)
            }
        }), layoutParams) else rootView.addView(TWXErrorWithButtonView(this, translate(R.string.error_view_title), errorMessage, translate(R.string.back_button), object: TWXCallback {
            override fun callback() {
                onBackPressed()
            }
        }), layoutParams)

        setContentView(rootView, layoutParams)
    }

    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array; empty or
     * null text returns false without parsing.
     */
    private fun isJSONValid(test: String): Boolean {
        if (TextUtils.isEmpty(test)) return false
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    override fun onDatabaseError(e: Exception?) {
        // Uses the context stored in onCreate as the alert's host.
        TWXAlerter.showError(e!!.message, context)
    }

    companion object {
        const val ALLOW_JSON_ERROR_MESSAGE = "com.twixl.ALLOW_JSON_ERROR_MESSAGE"
        const val SHOW_REPORT_A_PROBLEM = "com.twixl.SHOW_REPORT_A_PROBLEM"
    }
}
