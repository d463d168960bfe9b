/*
 * A base for the PDF viewer control's gesture callbacks, implementing the down and single-tap-up
 * events without handling them.
 */
package com.allalin.pdflibrary.models.listeners

import android.view.MotionEvent
import com.foxit.sdk.PDFViewCtrl

/**
 * Empty implementations let a subclass override only the gestures it needs. Returning false leaves
 * the gesture to the viewer.
 */
open class GestureEventListener : PDFViewCtrl.IGestureEventListener {
    override fun onDown(motionEvent: MotionEvent): Boolean = false
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean = false
}
