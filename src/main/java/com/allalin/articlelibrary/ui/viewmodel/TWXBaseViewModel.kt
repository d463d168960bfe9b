package com.allalin.articlelibrary.ui.viewmodel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.BindingAdapter
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDebugKit

open class TWXBaseViewModel : BaseObservable() {

    /**
     * Always false in this build, so any binding on this flag stays in its non-reviewer state.
     */
    @Bindable
    fun isReviewer() : Boolean {
        // Reviewer mode is switched off in this build
        return "false" == "true"
    }

    @Bindable
    fun isDebug() : Boolean {
        return TWXDebugKit.isDebugMode()
    }

    companion object {

        /**
         * Create an adapter binding for a visibility setting, allowing it to automatically animate with a fixed duration.
         * @param view The view that needs to be animated.
         * @param finalValue Either GONE, VISIBLE or INVISIBLE
         */
        @BindingAdapter("animatedVisibility")
        @JvmStatic
        fun setVisibility(view: View, finalValue: Int) {
            // The tag holds the visibility an animation in flight is heading towards; it is null
            // when nothing is animating.
            val current = view.getTag(R.id.finalVisibility) as? Int
            // Skip when an animation toward the same value is already running, so repeated
            // bindings do not restart the fade.
            if (current == null || current != finalValue) {
                val appear = finalValue == View.VISIBLE

                // A hidden view with nothing animating only needs its visibility set
                if (current == null && !appear && view.visibility != View.VISIBLE) {
                    view.visibility = finalValue
                    return
                }

                // Prepare the view for the animation
                view.visibility = View.VISIBLE

                // Start the animation
                val targetAlpha = if (appear) 1f else 0f
                val animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, targetAlpha).setDuration(500)
                // A newer alpha animation on the same view cancels this one, so the latest binding
                // wins.
                animator.setAutoCancel(true)
                animator.addListener(object : AnimatorListenerAdapter() {
                    private var canceled = false

                    override fun onAnimationStart(animator: Animator) {
                        // Save the final value in a tag until the animation is canceled or finished
                        view.setTag(R.id.finalVisibility, finalValue)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        // Leave the final visibility value in the tag and mark this as canceled
                        canceled = true
                    }

                    // Also runs after a cancel, so the tag is cleared in both cases.
                    override fun onAnimationEnd(animator: Animator) {
                        // Clear the saved final visibility
                        view.setTag(R.id.finalVisibility, null)

                        // A canceled animation must not apply its final visibility, or it would
                        // override the newer animation's target.
                        if (!canceled) {
                            // No animator was canceled, so the view is in the final state.
                            view.alpha = 1f
                            view.visibility = finalValue
                        }
                    }
                })
                animator.start()
            }
        }
    }
}
