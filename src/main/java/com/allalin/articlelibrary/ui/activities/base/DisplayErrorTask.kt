/*
 * Hides an info container by sliding it out when the timer task fires. The work is posted to the
 * activity's UI thread, and the container is set to GONE only after the slide-out animation
 * finishes.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.allalin.articlelibrary.R
import java.util.TimerTask

internal class DisplayErrorTask(
    private val activity: TWXBaseCollectionActivity,
    private val infoContainer: LinearLayout
) : TimerTask() {

    override fun run() {
        // A TimerTask runs on its timer's background thread, and views may only be changed on the
        // UI thread.
        activity.runOnUiThread {
            val slideAnimationOut = AnimationUtils.loadAnimation(activity.context, R.anim.slide_animation_out)
            slideAnimationOut.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Hiding the view only at this point keeps it laid out while the slide plays,
                    // so the animation stays visible.
                    infoContainer.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
            infoContainer.startAnimation(slideAnimationOut)
        }
    }

}
