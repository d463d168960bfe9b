package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.allalin.articlelibrary.databinding.LayoutPaywallBinding
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.kits.lifecycleActivity

/**
 * Fragment showing the paywall. Depending on the argument passed, it can show a notice to subscribe
 * for the whole issue or inapp purchase specific for an article or collection.
 */
internal class TWXPaywallFragment : TWXBaseFragment() {

    /**
     * View model of this fragment
     * @see TWXPaywallViewModel
     */
    private var viewModel: TWXPaywallViewModel? = null

    /**
     * Type of paywall (collection = 0, content item = 1, otherwise project)
     */
    private var paywallType = 0

    /**
     * Create the view for the fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val binding = LayoutPaywallBinding.inflate(inflater, container, false)

        if (arguments != null) {
            // -1 marks a missing top-level type, so a type nested in the "custom" bundle can
            // replace it further down.
            paywallType = requireArguments().getInt("paywall_type", -1)

            when {
                // The title is picked before the "custom" bundle is read, so a type that only
                // comes from that bundle still gets the project title here.
                paywallType == 1 && contentItem != null ->
                    switcher!!.updateTitle(contentItem!!.purchaseTitle ?: contentItem!!.title)
                paywallType == 0 && collection != null -> switcher!!.updateTitle(collection!!.purchaseTitle ?: collection!!.title)
                else -> switcher!!.updateTitle(project!!.title)
            }

            val bundle = requireArguments().getBundle("custom")
            if (paywallType == -1 && bundle != null)
                paywallType = bundle.getInt("paywall_type")

            // The restore button shows unless the "custom" bundle exists and sets the flag to
            // false.
            val displayPaywallRestoreButton = bundle?.getBoolean("displayPaywallRestoreButton", true) ?: true

            viewModel = TWXPaywallViewModel(project!!, collection, contentItem, paywallType, displayPaywallRestoreButton,
                    lifecycleActivity, this, lifecycleActivity as TWXFragmentSwitcher?)

            binding.vm = viewModel
        }

        return binding.root
    }

    /**
     * attach the fragment
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs before onCreateView, so paywallType still holds its initial 0 here unless the
        // fragment was created before; it also ignores purchaseTitle.
        switcher?.let {
            when {
                paywallType == 1 && contentItem != null -> it.updateTitle(contentItem!!.title)
                paywallType == 0 && collection != null -> it.updateTitle(collection!!.title)
                else -> it.updateTitle(project!!.title)
            }
        }
    }

    /**
     * user click on an item in the menu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the menu item with id 103 is handled here; any other id goes to the base class.
        if (item.itemId == 103) {
            viewModel!!.goToSettings()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
