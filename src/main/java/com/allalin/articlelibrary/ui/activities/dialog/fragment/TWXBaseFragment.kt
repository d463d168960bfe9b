/*
 * Base for fragments that hold a project, collection and content item. onCreateView reads these
 * from the arguments bundle and casts the host activity to a fragment switcher. A shared web view
 * listener turns custom-variable URLs into work for the current project. The back, menu and
 * save-state hooks do nothing by default.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.articlelibrary.kits.lifecycleActivity

abstract class TWXBaseFragment : Fragment() {

    var switcher: TWXFragmentSwitcher? = null

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null

    val twxWebViewListener =
        object : TWXWebViewListener {
            override fun onSetCustomVars(url: String) {
                try {
                    // If project is null, `!!` throws, and the catch drops the error silently.
                    TWXCustomVars.getInstance().process(this@TWXBaseFragment.requireContext(), Uri.parse(url), project!!.getId())
                } catch (ex: Exception) {
                }
                // Runs even when processing failed above, so the project is reloaded in every
                // case.
                TWXNavigator.reloadProject(project, false, true, this@TWXBaseFragment.requireActivity())
            }

            override fun onGetCustomVars(url: String, view: WebView) {
                try {
                    // Any failure, including a null project, is ignored and no script runs.
                    TWXJavaScriptKit.runGetCustomVars(this@TWXBaseFragment.requireContext(), Uri.parse(url), view, project!!)
                } catch (ex: Exception) {
                }
            }
        }

    /**
     * The fields stay null until this runs, so subclasses should call super before reading them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null activity stays null; a non-null activity that is not a switcher throws
        // ClassCastException.
        switcher = lifecycleActivity as TWXFragmentSwitcher?
        arguments
        // requireArguments throws when no bundle was set, and a missing key gives null.
        project = requireArguments().getParcelable("project") as TWXProject?
        collection = requireArguments().getParcelable("collection") as TWXCollection?
        contentItem = requireArguments().getParcelable("contentItem") as TWXContentItem?
        return null
    }

    /**
     * Returns false by default; subclasses override it to say they handled back.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    open fun onSaveInstanceStateParent(): Bundle? {
        return null
    }
}
