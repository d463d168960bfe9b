package com.allalin.articlelibrary.kits

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The activity that hosts the fragment, or null while it is not attached.
 */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
