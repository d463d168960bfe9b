/*
 * Builds the report-a-problem screen. onCreateView sets the title through the switcher and creates
 * a TWXReportAProblemViewModel. Its email, support id and description come from a
 * "FRAGMENT_SAVED_INSTANCE" bundle in the arguments when one is present, and otherwise from the
 * last stored email with the other two left null. onSaveInstanceStateParent writes the same three
 * fields back under the companion keys, so the keys used for reading and writing must stay in
 * step. Menu item 102 submits the report through the view model.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.Observable
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.LayoutReportAProblemBinding
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.kits.lifecycleActivity

/**
 * Fragment for displaying report a problem page.
 */
internal class TWXReportAProblemFragment : TWXBaseFragment() {

    /**
     * View model of this fragment
     * @see TWXReportAProblemViewModel
     */
    private var viewModel: TWXReportAProblemViewModel? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only item id 102 is handled here, and returning true marks the selection as consumed so
        // the base class is not asked.
        if (item.itemId == 102) {
            viewModel!!.sendProblemReport()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Create the view for the fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // switcher is dereferenced with !!, so it must already be set by the time the view is
        // created.
        switcher!!.updateTitle(getString(R.string.report_a_problem_title))

        val binding = LayoutReportAProblemBinding.inflate(layoutInflater)

        if (arguments != null) {
            // Saved field values arrive inside the arguments under this key, not through
            // savedInstanceState.
            val bundle = requireArguments().getBundle("FRAGMENT_SAVED_INSTANCE")

            // Without saved state, the stored email must be non-null, and support id and
            // description start as null. With saved state, a missing email key falls back to the
            // stored preference value.
            viewModel = if (bundle == null) {
                TWXReportAProblemViewModel(project, lifecycleActivity, this, TWXPreferences.lastReportAProblemEmail(requireContext())!!, null, null, lifecycleActivity as TWXFragmentSwitcher?)
            } else {
                TWXReportAProblemViewModel(project, lifecycleActivity, this,
                        bundle.getString(SAVED_STATE_EMAIL, TWXPreferences.lastReportAProblemEmail(requireContext())), bundle.getString(SAVED_STATE_SUPPORT_ID),
                        bundle.getString(SAVED_STATE_PROBLEM_DESCRIPTION), lifecycleActivity as TWXFragmentSwitcher?)
            }

            viewModel!!.callLoading.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable, propertyId: Int) {

                }
            })

            // The layout only gets a view model when arguments exist; without them it is bound to
            // nothing.
            binding.vm = viewModel
        }

        return binding.root
    }

    /**
     * Save the state of the fragment
     * @return The bundle to save in the saved instance state
     */
    public override fun onSaveInstanceStateParent(): Bundle {
        val bundle = Bundle()

        // Each key here must match the one read in onCreateView, and viewModel must already exist,
        // which means onCreateView ran with arguments.
        bundle.putString(SAVED_STATE_EMAIL, viewModel!!.email.get())
        bundle.putString(SAVED_STATE_SUPPORT_ID, viewModel!!.supportId.get())
        bundle.putString(SAVED_STATE_PROBLEM_DESCRIPTION, viewModel!!.description.get())

        return bundle
    }

    /**
     * Attach the fragment
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // switcher may be null at this point; in that case the title update is skipped.
        switcher?.let {
            it.updateTitle(getString(R.string.report_a_problem_title))
        }
    }

    companion object {

        /**
         * Email address saved key
         */
        private const val SAVED_STATE_EMAIL = "email"

        /**
         * Support id saved key
         */
        private const val SAVED_STATE_SUPPORT_ID = "supportId"

        /**
         * Problem description saved key
         */
        private const val SAVED_STATE_PROBLEM_DESCRIPTION = "problemDescription"
    }

}
