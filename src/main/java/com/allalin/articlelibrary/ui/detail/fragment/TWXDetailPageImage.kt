/*
 * Shows one content item as a full-screen image inside a detail page. When content creation
 * completes, it removes the loading layout, builds a single image view, finds the item's local
 * file on the IO dispatcher and hands that file to Picasso on the main thread. A load error is
 * reported through onContentItemError. onCreateLoadView cancels that job and drops the view, so
 * the next completion builds a fresh one. Tapping the image toggles the navigation tools.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TWXDetailPageImage : TWXDetailPage(), View.OnClickListener {
    private var imageView: ImageView? = null
    /**
     * Holds the path-and-load coroutine so a new load cycle can cancel it.
     */
    private var loadJob: Job? = null

    @Override
    override fun onLoad() {
        super.onLoad()
        changeToCorrectNavigation()
    }

    @Override
    override fun onCreateLoadView() {
        // Clearing imageView here lets the next onCreateContentCompleteView pass its null check
        // and rebuild.
        loadJob?.cancel()
        loadJob = null
        imageView = null
        super.onCreateLoadView()
    }

    private fun changeToCorrectNavigation() {
        // Navigation tools are hidden only when the pager reports this page as visible.
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageHideNavigationTools()
        }
    }

    @Override
    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        // The view is built at most once per load cycle, and later completions only remove the
        // loading layout.
        if (imageView == null) {
            super.onCreateContentCompleteView()
            changeToCorrectNavigation()

            imageView = ImageView(activityContext)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // Leaves the image view as the main layout's only child, filling it in both
            // directions.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(imageView, layoutParams)

            imageView!!.setOnClickListener(this)

            if (activityContext != null) {
                // Captures this view so a result that arrives after a reload can be told apart
                // from the current one.
                val target = imageView
                loadJob = CoroutineScope(Dispatchers.IO).launch {
                    val url: String = contentItem!!.localPath(activityContext!!)
                    withContext(Dispatchers.Main) {
                        // If onCreateLoadView cleared imageView or a rebuild replaced it, the
                        // identity check fails and the old job loads nothing.
                        if (target == null || imageView !== target) return@withContext
                        Picasso.get().load(File(url)).fit().centerInside().into(
                            target,
                            object : Callback {
                                @Override
                                override fun onSuccess() {}

                                @Override
                                override fun onError(e: Exception) {
                                    // A getString failure with IllegalStateException is logged
                                    // instead of being thrown.
                                    try {
                                        onContentItemError(getString(R.string.error_no_content_available))
                                    } catch (ise: IllegalStateException) {
                                        TWXLogger.error(ise)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    @Override
    override fun onClick(v: View) {
        onDetailPageToggleNavigationTools()
    }

    @Override
    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            style: TWXCollectionStyle?,
            contentItemId: String?,
            initialPageNumber: Int
        ): TWXDetailPageImage {
            val detailPageImage = TWXDetailPageImage()
            val args = Bundle()
            // If filling the bundle fails, the error is ignored and the page still gets the
            // arguments that were added before the failure.
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt("page_number", initialPageNumber)
            } catch (ignored: Exception) {
            }
            detailPageImage.arguments = args
            return detailPageImage
        }
    }
}
