/*
 * Runs a paywall screen. Construction loads the project's durations from the Room database, asks
 * the purchase repository for options that fit the paywall type, and has it check them against the
 * store. The repository answers through the PurchaseCallback methods here. Those methods fill
 * observable fields (option list, error text, and flags for the buy and subscribe sections) that
 * data binding reads, and the addItems adapter turns the list into one row per option of a given
 * type. Row clicks go to the repository's buyItem, whose result returns in onPurchasesUpdated;
 * restore, entitlement, privacy-policy and settings actions either start repository work or switch
 * fragments through the switcher.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.Bindable
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

/**
 * The constructor requires a non-null activity and switcher, because both are unwrapped with !!
 * before being passed to the base class.
 */
class TWXPaywallViewModel(project: TWXProject, val collection: TWXCollection?, val item: TWXContentItem?, paywallType: Int, displayRestoreButton: Boolean, activity: Activity?, fragment: Fragment?, switcher: TWXFragmentSwitcher?) : TWXBaseFragmentViewModel<Fragment>(project, activity!!, fragment, switcher!!), TWXIPurchaseRepository.PurchaseCallback {
    /**
     * Set only in onBillingSucces, with every checked option; each addItems call filters this
     * shared list by type.
     */
    @JvmField var purchaseOptions = ObservableField<List<TWXNewPurchaseOption>>()
    /**
     * Holds a localized message from getErrorMessage, or null when there is nothing to show, as
     * after a user cancel.
     */
    @JvmField var purchaseError = ObservableField<String>()
    /**
     * True only while a restore is running; the restore completion resets it before handling the
     * outcome.
     */
    @JvmField var isLoading = ObservableBoolean(false)
    /**
     * Assigned at the top of init, before the database task whose result handler uses it.
     */
    val repository: TWXIPurchaseRepository
    /**
     * Both section flags are computed in onBillingSucces from the types of the options the store
     * check returned.
     */
    @JvmField var hasBuyPurchases = ObservableBoolean(false)
    @JvmField var hasSubPurchases = ObservableBoolean(false)

    /**
     * When the project is absent, a fixed fallback address is used instead of the project's
     * privacy policy URL.
     */
    fun goToPrivacyPolicy() {
        val project = project.get()
        val bundle = Bundle()
        try {
            if (project == null) {
                bundle.putString("url.webview", "https://platform.vendor.example/privacy?app=reader")
            } else {
                bundle.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (ignore: Exception) {
        }
        // Any exception while filling the bundle is swallowed, so the switch still happens,
        // possibly with no URL in the bundle.
        switcher.switchFragment(5, "to_webview", bundle)
    }

    /**
     * Opens the settings fragment with an empty bundle.
     */
    fun goToSettings() {
        val bundle = Bundle()
        switcher.switchFragment(0, "to_settings", bundle)
    }

    /**
     * Null when the project reference or the project it holds is null.
     */
    @get:Bindable
    val privacyPolicyTitle: String?
        get() = project.run { this?.get()?.privacyPolicyButtonTitle }

    /**
     * Each read of this getter builds a new callback object that forwards a clicked option.
     */
    @get:Bindable
    val onPurchaseOptionsClicked: TWXCallbackWithResult<TWXNewPurchaseOption?>?
        get() = object : TWXCallbackWithResult<TWXNewPurchaseOption?> {
            // Options of types 3 and 4 do something only when not-in-store purchases are included
            // and the user is a reviewer. Only type 3 also starts a real store purchase; both
            // types show a test message, and dismissing it finishes with message 1. Every other
            // type goes to repository.buyItem, which needs a non-null option and reports back to
            // onPurchasesUpdated.
            public override fun callback(result: TWXNewPurchaseOption?) {
                // Types 3 and 4 are purchases that are not in the store; only reviewers can test them
                if (result != null && result.type == 3 || result != null && result.type == 4) {
                    if (includePurchasesThatAreNotInStore() && isReviewer()) {
                        if (result!!.type == 3) {
                            TWXInAppPurchasesKit.purchaseProductWithIdentifier(result.productIdentifier!!, activity)
                        }
                        TWXAlerter.showMessage(result.purchaseTitle, R.string.paywall_test_purchase_message, activity, object : TWXCallback {
                            public override fun callback() {
                                TWXActivityKit.finishWithMessage(1, activity, collection, item)
                            }
                        })
                    }
                } else repository.buyItem(activity, this@TWXPaywallViewModel, result!!)
            }
        }

    /**
     * Acts as a toggle: with a token it logs out, without one it opens login. Nothing happens when
     * the project is null.
     */
    fun onClickEntitlements(v: View?) {
        val project = project.get()
        if (project != null) {
            if (project.hasEntitlementToken()) {
                // After clearing the token, the project is written back through a database task so
                // the cleared token is stored. The screen finishes with message 5 only in
                // onResult, after that write has run.
                project.setEntitlementToken(null)
                TWXCacheKit.clearWebCache()
                TWXLogger.info("Entitlement LOGOUT succeed")
                val instance = TWXNewAnalyticsService.getInstance(activity)
                instance!!.trackEntitlementLogout(project)
                val analyticsService = TWXNewAnalyticsService.getInstance(activity)
                analyticsService!!.stopSessionForProject()
                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any?> {
                    public override fun executeQuery(database: TWXDatabase): Any? {
                        val dao = database.projectsDao()
                        dao!!.insert(project)
                        return null
                    }

                    public override fun onResult(result: Any?) {
                        TWXActivityKit.finishWithMessage(5, activity)
                    }
                })
            } else {
                // Switches to the fragment tagged "login" with no bundle.
                switcher.switchFragment(2, "login", null)
            }
        }
    }

    /**
     * Scanned apps skip the restore entirely and show the "no previous purchases" message
     * directly.
     */
    fun onRestorePurchases() {
        if (!TWXReaderSettings.isScannedApp()) {
            isLoading.set(true)
            // The error text is first compared, ignoring case, with a fixed no-purchases sentence.
            // Any other text is parsed as a billing response code; for example "3" becomes
            // BILLING_UNAVAILABLE, gets the billing-unavailable message, and dismissing that
            // message finishes with message 1.
            val callback: TWXCallbackCompletion = object : TWXCallbackCompletion {
                public override fun complete(error: String?) {
                    isLoading.set(false)
                    if (error != null) {
                        if (error.equals("No previous purchases were restored", ignoreCase = true)) {
                            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.no_previous_purchases, activity, null)
                        } else {
                            val message = getErrorMessage(error.toInt())
                            TWXLogger.error(message)
                            TWXAlerter.showError(message, activity, object : TWXCallback {
                                public override fun callback() {
                                    TWXActivityKit.finishWithMessage(1, activity)
                                }
                            })
                        }
                    } else {
                        // A null error means the restore succeeded: it is recorded, and the paywall
                        // closes with message 1 so the caller reloads.
                        TWXNewAnalyticsService.getInstance(activity)?.trackPurchaseRestore(project.get()!!, item)
                        TWXActivityKit.finishWithMessage(1, activity)
                    }
                }
            }
            // The restore needs a loaded project and starts only after its completion callback
            // exists.
            val repo = TWXRestorePurchaseRepo(callback, project.get()!!, activity)
            repo.start()
        } else {
            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.no_previous_purchases, activity, null)
        }
    }

    /**
     * Null when there is no project or it doesn't support entitlements. Otherwise the logout title
     * is used when a token is present and the login title when it isn't; an empty title counts as
     * null.
     */
    @get:Bindable
    val entitlementsTitle: String?
        get() {
            val project = project.get()
            return if (project != null && project.supportsEntitlements()) {
                if (project.hasEntitlementToken()) {
                    if (project.entitlementsLogoutTitle != null && project.entitlementsLogoutTitle!!.length != 0) project.entitlementsLogoutTitle else null
                } else {
                    if (project.entitlementsLoginTitle != null && project.entitlementsLoginTitle!!.length != 0) project.entitlementsLoginTitle else null
                }
            } else {
                null
            }
        }

    /**
     * Uses the same selection rule as entitlementsTitle, applied to the logout and login
     * descriptions.
     */
    @get:Bindable
    val entitlementsDescription: String?
        get() {
            val project = project.get()
            if (project == null || !project.supportsEntitlements()) {
                return null
            }
            return if (project.hasEntitlementToken()) {
                if (project.entitlementsLogoutDescription != null && project.entitlementsLogoutDescription!!.length != 0) project.entitlementsLogoutDescription else null
            } else {
                if (project.entitlementsLoginDescription != null && project.entitlementsLoginDescription!!.length != 0) project.entitlementsLoginDescription else null
            }
        }

    /**
     * OK and ITEM_ALREADY_OWNED are both handled as success: the repository records the purchase
     * first, then analytics runs. Type 0 is tracked as a subscription with its product identifier,
     * and any other type as an item purchase. Both paths need a non-null collection and a loaded
     * project.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase?>?, option: TWXNewPurchaseOption) {
        when (responseCode) {
            BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    TWXLogger.info("Item already owned. Purchase code: $responseCode")
                }
                repository.itemWasBought(activity, purchases, option, project.get()!!)
                if (option.type == 0) {
                    val instance = TWXNewAnalyticsService.getInstance(activity)
                    instance?.trackPurchaseSubscription(project.get()!!, collection!!, item, "${option.productIdentifier}")
                } else {
                    val instance = TWXNewAnalyticsService.getInstance(activity)
                    instance?.trackPurchaseItem(project.get()!!, collection!!, item)
                }
            }
            // A user cancel clears any earlier error rather than showing one.
            BillingResponseCode.USER_CANCELED -> {
                TWXLogger.info("User Canceled")
                purchaseError.set(null)
            }
            else -> {
                // Any other code shows its mapped message.
                purchaseError.set(getErrorMessage(responseCode))
                TWXLogger.error("Purchase option not available: $responseCode")
            }
        }
    }

    /**
     * Maps the billing failure code to a message for the bound error field.
     */
    override fun onBillingError(responseCode: Int) {
        purchaseError.set(getErrorMessage(responseCode))
    }

    /**
     * Each flag is raised by the first option of its kind, and only when displayRestoreButton is
     * true. Types 3 and 4 count as buy and subscribe because includePurchasesThatAreNotInStore
     * returns true. The loop stops once both flags are set, and the full list is published
     * afterwards in every case.
     */
    override fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, displayRestoreButton: Boolean) {
        for (purchaseOption in options) {
            if (purchaseOption.type == 1 && !hasBuyPurchases.get() && displayRestoreButton) {
                hasBuyPurchases.set(true)
            } else if (purchaseOption.type == 0 && !hasSubPurchases.get() && displayRestoreButton) {
                hasSubPurchases.set(true)
            } else if (purchaseOption.type == 3 && !hasBuyPurchases.get() && includePurchasesThatAreNotInStore() && displayRestoreButton) {
                hasBuyPurchases.set(true)
            } else if (purchaseOption.type == 4 && !hasSubPurchases.get() && includePurchasesThatAreNotInStore() && displayRestoreButton) {
                hasSubPurchases.set(true)
            } else {
                hasSubPurchases.set(false)
            }
            if (hasBuyPurchases.get() && hasSubPurchases.get()) {
                break
            }
        }
        purchaseOptions.set(options)
    }

    /**
     * Known failure codes wrap a specific reason string in the purchase_error format. OK,
     * USER_CANCELED and ITEM_ALREADY_OWNED give null, and so does SERVICE_DISCONNECTED for
     * reviewers. A code with no case is inserted into the format as its raw number.
     */
    private fun getErrorMessage(responseCode: Int): String? {
        val error: String?
        error = when (responseCode) {
            BillingResponseCode.BILLING_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_billing_unavailable))
            BillingResponseCode.ERROR -> getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> getString(R.string.purchase_error, getString(R.string.purchase_error_feature_not_supported))
            BillingResponseCode.ITEM_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_item_unavailable))
            BillingResponseCode.ITEM_NOT_OWNED -> getString(R.string.purchase_error, getString(R.string.purchase_error_item_not_owned))
            BillingResponseCode.SERVICE_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_service_unavailable))
            BillingResponseCode.SERVICE_DISCONNECTED -> if (isReviewer()) {
                null
            } else {
                getString(R.string.purchase_error, getString(R.string.purchase_error_service_disconnected))
            }
            BillingResponseCode.OK -> null
            BillingResponseCode.USER_CANCELED -> null
            BillingResponseCode.ITEM_ALREADY_OWNED -> null
            BillingResponseCode.DEVELOPER_ERROR -> getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            else -> getString(R.string.purchase_error, responseCode)
        }
        return error
    }

    /**
     * Returns true, so every not-in-store branch gated on it is active. The store check in init
     * also receives false as its fourth argument.
     */
    fun includePurchasesThatAreNotInStore(): Boolean {
        return true
    }

    companion object {
        /**
         * A null list adds nothing. The purchaseType string picks the option type; an unknown
         * string leaves -1, which matches no option, so no rows are added. Rows are appended to
         * whatever the layout already holds, and each row's click passes its own option to the
         * callback.
         */
        @JvmStatic
        @BindingAdapter("items", "onItemClicked", "purchaseType")
        fun addItems(linearLayout: LinearLayout, options: List<TWXNewPurchaseOption>?, callbackOnItemClicked: TWXCallbackWithResult<TWXNewPurchaseOption?>?, purchaseType: String) {
            if (options == null) {
                return
            }
            var optionType = -1
            when (purchaseType) {
                "subscribe" -> optionType = 0
                "buy" -> optionType = 1
                "not-in-store-subscribe" -> optionType = 4
                "not-in-store-buy" -> optionType = 3
            }
            for (option in options) {
                if (option.type == optionType) {
                    val binding = LayoutPaywallItemBinding.inflate(LayoutInflater.from(linearLayout.context), linearLayout, false)
                    binding.setPurchaseOption(option)
                    val view = binding.root
                    view.setOnClickListener { v -> callbackOnItemClicked?.callback(option) }
                    linearLayout.addView(view)
                }
            }
        }
    }

    /**
     * The durations query runs through the database helper, and its result comes back to onResult
     * as Any and is cast to a list. The collection must be non-null, and paywall type 1 also needs
     * a non-null item.
     */
    init {
        repository = TWXPurchaseRepository()
        TWXDatabaseHelper.executeTask(activity!!, object : RoomCallback<List<TWXDuration>?> {
            public override fun executeQuery(db: TWXDatabase): List<TWXDuration> {
                return db.durationDao()!!.getByProjectId(project.id)!!
            }

            public override fun onResult(result: Any?) {
                @Suppress("UNCHECKED_CAST") val result = result as List<TWXDuration>?
                val collection = collection!!
                val item = item
                val purchaseOptions: ArrayList<TWXNewPurchaseOption>
                // Type 0 asks for collection options and type 1 for content-item options. Type 13
                // and any other value fall back to project options.
                when (paywallType) {
                    0 -> purchaseOptions = repository.getPurchaseOptionsForCollection(collection, result!!)
                    1 -> purchaseOptions = repository.getPurchaseOptionsForContentItem(collection, item!!, result!!)
                    13 -> purchaseOptions = repository.getPurchaseOptionsForProject(collection, result!!)
                    else -> purchaseOptions = repository.getPurchaseOptionsForProject(collection, result!!)
                }
                // With no options the store is never checked, so onBillingSucces is not called and
                // purchaseOptions stays unset.
                if (purchaseOptions.size > 0) repository.checkItemsInStore(activity!!, this@TWXPaywallViewModel, purchaseOptions, !includePurchasesThatAreNotInStore(), displayRestoreButton)
            }
        })
    }
}
