/*
 * Shows a progress screen while a project is reloaded through an application call, then closes
 * itself through TWXActivityKit with a message or an error. The intent supplies the project,
 * whether to reload, and whether the back button may close the screen. The companion field exposes
 * the running instance to other code.
 */
package com.allalin.articlelibrary.ui.activities.loading

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.base.TWXProgressView

class TWXDownloadingActivity : TWXBaseActivity()
{
    companion object {
        /**
         * Set in onCreate and never cleared here, so it can still point at this activity after it
         * finishes.
         */
        var activity: Activity? = null
    }

    private var allowClose: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        activity = this
        setContentView(R.layout.activity_downloading)

        val progressBar = findViewById<TWXProgressView>(R.id.progressBar)

        progressBar!!.setBarTintColor(Color.GRAY)

        project = intent.getParcelableExtra("project")
        // Defaults to true, so back closes the screen unless the caller passes false.
        allowClose = intent.getBooleanExtra("allowClose", true)

        val reloadData = intent.getBooleanExtra("reloadData", true)

        // Project present with reload makes the call; reload without a project ends with an error;
        // no reload finishes at once with message 9, the same as a 200 reply.
        if (project != null && reloadData)
        {
            ApplicationCalls.application(this, project?.id, project?.entitlementToken, false, object : TWXRetroCallback<Void>()
            {
                override fun onResponse(code: Int, response: Void?)
                {
                    // Any code other than 200 ends with message 2.
                    if (code == 200)
                    {
                        TWXActivityKit.finishWithMessage(9, this@TWXDownloadingActivity)
                    } else
                    {
                        TWXActivityKit.finishWithMessage(2, this@TWXDownloadingActivity)
                    }
                }

                override fun onFailure(t: Throwable?)
                {
                    // The !! throws if the failure arrives with a null throwable.
                    TWXActivityKit.finishWithError(t!!.message, this@TWXDownloadingActivity)
                }
            })
        } else if (reloadData)
        {
            TWXActivityKit.finishWithError("Project is null", this)
        } else
        {
            TWXActivityKit.finishWithMessage(9, this)
        }
    }

    override fun onBackPressed()
    {

        // When closing is not allowed, the back press is ignored.
        if (allowClose)
        {
            super.onBackPressed()
        }
    }

    override fun onDatabaseError(e: Exception?)
    {

    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()

        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }
}
