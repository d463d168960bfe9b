/*
 * Holds state shared by fragment view models: the project wrapped in an observable field for data
 * binding, the activity that resolves string resources, and a fragment switcher kept for
 * subclasses.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.app.Activity
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.data.room.models.TWXProject

@Suppress("unused")
open class TWXBaseFragmentViewModel<T: Fragment> protected constructor(
        project: TWXProject?,
        val activity: Activity,
        fragment: T?,
        protected val switcher: TWXFragmentSwitcher) : TWXBaseViewModel() {

    var project: ObservableField<TWXProject> = ObservableField()

    init {
        // A null project leaves the field empty.
        this.project.set(project)
    }

    protected fun getString(stringId: Int) : String {
        return activity.getString(stringId)
    }

    protected fun getString(stringId: Int, vararg args: Any) : String {
        return activity.getString(stringId, *args)
    }
}
