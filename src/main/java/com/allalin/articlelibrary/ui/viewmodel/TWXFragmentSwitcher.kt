/*
 * Contract for switching fragments by id and tag, and for updating the title.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.os.Bundle

interface TWXFragmentSwitcher {
    val currentFragmentId: Int
    fun switchFragment(id: Int, tag: String, arguments: Bundle?)
    fun updateTitle(title: String?)
}
