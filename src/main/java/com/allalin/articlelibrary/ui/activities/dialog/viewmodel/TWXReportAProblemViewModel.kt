/*
 * Backs a report-a-problem form through data binding: the three text watchers copy typed text into
 * observable fields, and the companion binding adapters attach those watchers and show the error
 * strings on the input views. sendProblemReport validates the fields, stores the email in
 * preferences, sets the loading flag and sends the report through ReportProblemCalls. On success
 * it shows a thank-you message and finishes the activity once that message's callback runs; on
 * failure it puts the throwable's message into callError. The init block seeds the fields from the
 * constructor arguments.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ReportProblemCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXReportAProblemViewModel(
    project: TWXProject?,
    activity: Activity?,
    fragment: Fragment?,
    email: String,
    supportId: String?,
    description: String?,
    switcher: TWXFragmentSwitcher?
) : TWXBaseFragmentViewModel<Fragment>(
    project,
    activity!!,
    fragment,
    switcher!!
) {
    val email = ObservableField<String>()
    val emailError = ObservableField<String>()
    val supportId = ObservableField<String>()
    val supportIdError = ObservableField<String>()
    val description = ObservableField<String>()
    val descriptionError = ObservableField<String>()
    val callError = ObservableField<String>()
    val callLoading = ObservableBoolean(false)
    /**
     * Read by the three check methods; when true, an invalid field gets its error even if it holds
     * at most one character.
     */
    private var isReportPressed = true

    fun getEmailListener(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                email.set(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    fun getSupportIdListener(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                supportId.set(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    fun getDescriptionListener(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                description.set(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    fun sendProblemReport() {
        isReportPressed = true
        //  Pre-request checks
        if (isReviewer()) {
            // Non-short-circuit `or` runs every check, so all invalid fields show their errors at
            // once instead of stopping at the first. The ticket id is required only when
            // isReviewer() returns true.
            if (!checkEmailInput() or !checkTickIdLayout() or !checkDescriptionInput()) return
        } else {
            if (!checkEmailInput() or !checkDescriptionInput()) return
        }

        //  Send away the report a problem
        TWXLogger.info("Reporting a problem: ${email.get()}")
        // The `!!` cannot fail here, because checkEmailInput returned true, which happens only for
        // a non-null value. The email is saved before the request, so it is kept even if the call
        // fails.
        TWXPreferences.setLastReportAProblemEmail(email.get()!!, activity)
        callLoading.set(true)

        ReportProblemCalls.reportAProblem(activity, project.get(), email.get(), description.get(), supportId.get(), object: TWXRetroCallback<Void>() {
            override fun onResponse(code: Int, objectT: Void?) {
                callLoading.set(false)
                // The activity is finished only from the message's callback, so the user sees the
                // thanks before the screen closes.
                TWXAlerter.showMessage(R.string.report_a_problem_thanks, activity, object: TWXCallback {
                    override fun callback() {
                        activity.finish()
                    }
                })

                super.onResponse(code, objectT)
            }

            override fun onFailure(t: Throwable?) {
                callLoading.set(false)
                // Setting callError lets the bound view show the failure text; callLoading is
                // cleared first in both branches so the progress state never sticks.
                callError.set(t!!.message)
                super.onFailure(t)
            }
        })
    }

    /**
     * Valid only for at least four characters, all ASCII digits '0' to '9' (0x30 to 0x39). For
     * example "0042" passes, while "123" (too short) and "12a4" (non-digit) fail. A null value
     * always sets the error and fails.
     */
    private fun checkTickIdLayout(): Boolean {
        val ticketId = supportId.get()

        if (ticketId == null) {
            supportIdError.set(getString(R.string.report_a_problem_support_ticket_id))
            return false
        }

        var isValid = ticketId.length >= 4
        if (isValid) {
            for (i in 0 until ticketId.length) {
                if (ticketId[i].toInt() < 0x30 || ticketId[i].toInt() > 0x39) isValid = false
            }
        }

        if ((isReportPressed || ticketId.length > 1) && !isValid) supportIdError.set(
            getString(R.string.report_a_problem_support_ticket_id)
        ) else supportIdError.set(null)
        return isValid
    }

    private fun checkDescriptionInput(): Boolean {
        val description_ = description.get()

        if (description_ == null) {
            descriptionError.set(getString(R.string.report_a_problem_error_description_empty))
            return false
        }

        // A description needs at least four characters: "abc" fails, "abcd" passes.
        val isValid = description_.length >= 4
        if ((isReportPressed || description_.length > 1) && !isValid) descriptionError.set(
            getString(R.string.report_a_problem_error_description_empty)
        ) else descriptionError.set(null)
        return isValid
    }

    private fun checkEmailInput(): Boolean {
        val e = email.get()

        if (e == null) {
            emailError.set(getString(R.string.report_a_problem_error_email_address_invalid))
            return false
        }

        // Uses the platform's EMAIL_ADDRESS pattern on the whole string, so leading or trailing
        // spaces make it fail.
        val isValid = Patterns.EMAIL_ADDRESS.matcher(e).matches()
        if ((isReportPressed || e.length > 1) && !isValid) emailError.set(
            getString(R.string.report_a_problem_error_email_address_invalid)
        ) else emailError.set(null)
        return isValid
    }

    companion object {
        /**
         * Used from layouts as the inputListener attribute; addTextChangedListener adds the
         * watcher alongside any already on the view.
         */
        @BindingAdapter("inputListener")
        @JvmStatic
        fun setInputListener(editText: TextInputEditText, textWatcher: TextWatcher?) {
            editText.addTextChangedListener(textWatcher)
        }

        @BindingAdapter("error")
        @JvmStatic
        fun setError(editText: TextInputEditText, error: String?) {
            editText.error = error
        }
    }

    /**
     * Declared after the properties, so the observable fields already exist when the constructor
     * values are copied into them; null arguments leave those fields null.
     */
    init {
        this.email.set(email)
        this.supportId.set(supportId)
        this.description.set(description)
    }
}
