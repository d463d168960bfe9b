/*
 * Shows the settings screen. onCreateView binds a TWXSettingsViewModel built from the base
 * fragment's project, collection and content item, but only when arguments exist. Both
 * onCreateView and onAttach set the settings title through the switcher whenever one is present.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.databinding.LayoutSettingsBinding
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.kits.lifecycleActivity

/**
 * Fragment for displaying the user settings.
 */
class TWXSettingsFragment : TWXBaseFragment() {

    /**
     * Create the view for the fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val binding = LayoutSettingsBinding.inflate(inflater, container, false)

        if (arguments != null) {
            // Without arguments the layout's vm stays unbound.
            binding.vm = TWXSettingsViewModel(project, collection, contentItem, lifecycleActivity, this, lifecycleActivity as TWXFragmentSwitcher?)
        }

        // The title is set both here and in onAttach, guarded each time, so whichever step first
        // sees a non-null switcher shows the title.
        if (switcher != null) {
            switcher!!.updateTitle(getString(R.string.settings_title))
        }

        return binding.root
    }

    /**
     * Attach the fragment
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (switcher != null) {
            switcher!!.updateTitle(getString(R.string.settings_title))
        }
    }

}
