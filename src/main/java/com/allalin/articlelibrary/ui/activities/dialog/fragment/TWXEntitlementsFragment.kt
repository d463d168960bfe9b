/*
 * Shows a project's entitlements sign-in page in a web view and intercepts the custom-scheme links
 * that page navigates to. onCreateView builds the sign-in URL from the project's stored token and
 * loads it. It sends both ordinary navigations and new-window requests through handleUrls.
 * handleUrls tests the link against a fixed chain of schemes and query flags, and the first match
 * acts and returns true, so later checks never see that link. Setting or clearing the token runs
 * as a database task that saves the project first, then logs analytics and either loads a result
 * page or finishes the activity. Every page load goes through loadUrl.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutEntitlementsBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.articlelibrary.kits.lifecycleActivity

class TWXEntitlementsFragment : TWXBaseFragment() {

    /**
     * Set in onCreateView and null before it, which onAttach relies on. The other methods
     * dereference it with !! and assume the view exists.
     */
    private var binding: LayoutEntitlementsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = LayoutEntitlementsBinding.inflate(inflater, container, false)

        // Builds the initial page from the "signin_form" action, passing the project's current
        // entitlement token under the "token" key.
        val url = TWXEntitlementsUtil.urlForAction(project!!, collection, "signin_form", "token", project!!.entitlementToken, context)

        switcher!!.updateTitle("")

        binding!!.wvEntitlementsSignup.setFileContentRepositoryName(
            "AllalinContentRepository",
            "AllalinCustomFonts"
        )
        binding!!.wvEntitlementsSignup.loadUrl(url)
        // Both callbacks hand back the Boolean from handleUrls, so any link the page follows or
        // opens in a new window goes through the same scheme chain.
        binding!!.wvEntitlementsSignup.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?, extern: Boolean): Boolean {
                return handleUrls(url, view)
            }

            override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                // Resolve the link that asked for a new window and handle it in place
                val newDoc = view!!.handler.obtainMessage()
                view.requestFocusNodeHref(newDoc)
                val url = newDoc.data.getString("url")

                return handleUrls(url, view)
            }
        })
        binding!!.wvEntitlementsSignup.twxWebViewListener = twxWebViewListener

        return binding!!.root
    }

    private fun handleUrls(url: String?, webView: WebView?): Boolean {
        val uri = Uri.parse(url)

        // Without a live activity none of the handlers below can run, so the link is reported as
        // not handled.
        if (lifecycleActivity == null) {
            return false
        }

        // A string with no scheme, such as a relative path, is left to the caller.
        if (uri.scheme == null) {
            return false
        }

        // Mail and telephone links are tried before any custom scheme and take priority over them.
        if (TWXUrlNavigator.onLoadUrlMailLink(uri, lifecycleActivity, null) ||
            TWXUrlNavigator.onLoadUrlTelephoneLink(uri, lifecycleActivity, null)
        ) {
            return true
        }

        if (uri.toString().contains("tp-open-in-device-browser=1")) {
            TWXNavigator.navigateToBrowser(uri.toString(), requireActivity())
            return true
        }

        // Reloads the sign-in form in the same web view, using whatever token the project holds at
        // this moment.
        if (uri.scheme.equals("tp-entitlements-signin", ignoreCase = true)) {
            loadUrl(
                webView, TWXEntitlementsUtil.urlForAction(
                    project!!,
                    collection, "signin_form", "token", project!!.entitlementToken, lifecycleActivity
                )
            )

            return true
        }

        if (uri.scheme.equals("tp-entitlements-register", ignoreCase = true)) {
            // Registration links are consumed without further action
            return true
        }

        // Ends the host activity with message code 1.
        if (uri.scheme.equals("tp-close", ignoreCase = true)) {
            TWXActivityKit.finishWithMessage(1, requireActivity())

            return true
        }

        if (uri.scheme != null) {
            if (uri.scheme.equals("tp-get-custom-vars", ignoreCase = true)) {
                // The link is consumed even when there is no web view or project to answer it.
                if (webView != null && project != null) {
                    TWXJavaScriptKit.runGetCustomVars(requireActivity(), uri, webView, project!!)
                }

                return true
            }
        }

        // Two spellings of the scheme are accepted for the same request.
        if (uri.scheme.equals("tp-entitlement-get-token", ignoreCase = true) || uri.scheme.equals("tp-entitlements-get-token", ignoreCase = true)) {
            TWXJavaScriptKit.runGetEntitlementToken(uri, webView!!, project!!.entitlementToken)
            return true
        }

        if (uri.scheme.equals("tp-device-info", ignoreCase = true)) {
            val deviceId = TWXDeviceKit.getUUID(requireActivity())
            val versionNumber = TWXReaderSettings.appVersion(requireActivity())
            val bundleIdentifier = TWXReaderSettings.appIdentifier(requireActivity())
            // Hands the device UUID, app version, app identifier and current token to the page's
            // script. deviceId must be non-null.
            TWXJavaScriptKit.runGetDeviceInfo(uri, webView!!, deviceId!!, versionNumber, bundleIdentifier, project!!.entitlementToken)

            return true
        }

        if (uri.scheme.equals("tp-entitlement-set-token", ignoreCase = true) || uri.scheme.equals("tp-entitlements-set-token", ignoreCase = true)) {

            val token = uri.host

            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    // Updating the field and saving the project run in one transaction on the
                    // database task, before onResult sees the outcome.
                    database.runInTransaction {
                        project!!.entitlementToken = token
                        database.projectsDao()!!.insert(project!!)
                    }

                    return null
                }

                override fun onResult(result: Any?) {
                    // The result can arrive after the fragment has detached. In that case nothing
                    // is logged or loaded.
                    if (lifecycleActivity == null || context == null) return
                    TWXLogger.info(project!!.id + " | Setting entitlement token (1): $token")

                    // Login analytics fire only when the saved token equals the one just received,
                    // ignoring case. The success page below is loaded either way.
                    if (project!!.hasEntitlementToken() && token != null && token.equals(project!!.entitlementToken,
                            ignoreCase = true)) {
                        TWXAnalyticsService.getInstance(lifecycleActivity!!)!!.signinWithEntitlementToken(token, project!!)
                        TWXLogger.info("Entitlement LOGIN succeed")
                        TWXNewAnalyticsService.getInstance(lifecycleActivity!!)!!.trackEntitlementLogin(project!!)
                        TWXNewAnalyticsService.getInstance(context!!)!!.startSessionForProject(project)
                    }

                    val callbackUrl = TWXEntitlementsUtil.urlForAction(
                            project!!, collection, "signin_succeeded", "token", token, lifecycleActivity
                    )

                    loadUrl(webView, callbackUrl)
                }
            })

            return true
        }

        if (uri.scheme.equals("tp-entitlements-clear-token", ignoreCase = true)) {
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    database.runInTransaction {
                        // An empty string marks the project as signed out.
                        project!!.entitlementToken = ""
                        database.projectsDao()!!.insert(project!!)
                    }

                    return null
                }

                override fun onResult(result: Any?) {
                    if (lifecycleActivity == null || context == null) return
                    TWXAnalyticsService.getInstance(lifecycleActivity!!)!!.signoutFromProject(project!!)

                    // After sign-out the web cache is cleared and analytics sessions stop. The
                    // activity then finishes with code 1, the same as tp-close.
                    TWXCacheKit.clearWebCache()
                    TWXLogger.info("Entitlement LOGOUT succeed")
                    TWXNewAnalyticsService.getInstance(lifecycleActivity!!)!!.trackEntitlementLogout(project!!)
                    TWXNewAnalyticsService.getInstance(context!!)!!.stopSessionForProject()
                    if (lifecycleActivity != null) {
                        TWXActivityKit.finishWithMessage(1, lifecycleActivity!!)
                    }
                }
            })

            return true
        }

        val action = if (uri.getQueryParameter("do") == null) "" else uri.getQueryParameter("do")
        if (action != null && action.equals("signin", ignoreCase = true)) {
            // On success the "signin_succeeded" page gets the project's token as it stands when
            // the response arrives. On failure the "signin_error" page gets the throwable's
            // message under the "error" key.
            LoginCalls.signIn(lifecycleActivity, project!!, collection, uri, object : TWXRetroCallback<Any?>() {
                override fun onResponse(code: Int, objectT: Any?) {
                    loadUrl(
                        webView, TWXEntitlementsUtil.urlForAction(
                            project!!,
                            collection, "signin_succeeded", "token", project!!.entitlementToken, lifecycleActivity
                        )
                    )
                }

                override fun onFailure(t: Throwable?) {
                    loadUrl(
                        webView,
                        TWXEntitlementsUtil.urlForAction(project!!, collection, "signin_error", "error", t!!.message, context))
                }
            })
            return true
        }

        // Any other scheme is posted to the web view for loading, and false is returned to the
        // callback.
        loadUrl(webView, url)

        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // On first attach onAttach runs before onCreateView, so binding is still null. The title
        // is only reset when a fragment that already has a view is attached again.
        if (switcher != null && binding != null) {
            switcher!!.updateTitle("")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu item 103 asks the switcher to show fragment 0 with the "to_settings" tag and an
        // empty bundle.
        if (item.itemId == 103) {
            val args = Bundle()
            switcher!!.switchFragment(0, "to_settings", args)

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadUrl(wv: WebView?, url: String?) {
        // View.post runs the load on the UI thread, so database and network callbacks can call
        // this safely. Both the view and the url must be non-null.
        wv!!.post { wv.loadUrl(url!!) }
    }

    /**
     * Always reports the back press as not handled by this fragment.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
