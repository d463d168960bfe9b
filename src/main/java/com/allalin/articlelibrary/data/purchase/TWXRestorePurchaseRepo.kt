package com.allalin.articlelibrary.data.purchase

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 *
 * This class restores the in-app purchases and subscriptions of a [TWXProject]
 * by sending the Google Play purchase history to the server.
 *
 * @param callback as TWXCallbackCompletion, completed with null on success or with an error otherwise
 *
 */
class TWXRestorePurchaseRepo(private val callback: TWXCallbackCompletion, private val project: TWXProject, private val context: Context) :
    PurchasesUpdatedListener, BillingClientStateListener, PurchaseHistoryResponseListener {
    /**
     * Set by start and used by both history queries. The connection is ended on failures and after
     * the subscription query.
     */
    private var mBillingClient: BillingClient? = null

    /**
     *
     * start the Google Play purchases request
     *
     */
    fun start() {
        TWXLogger.info("Start restoring purchases")
        try {
            // Any exception while building or connecting completes the callback with the error
            // string "6".
            mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            mBillingClient!!.startConnection(this)
        } catch (e: Exception) {
            TWXLogger.error(e)
            // "6" is the code reported for every local failure here, while setup failures pass the
            // billing response code instead.
            callback.complete("6")
        }
    }

    /**
     * Entry point of the BillingClientStateListener, called when billing setup is done or billing is failed to set up
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK  -> {
                TWXLogger.info("Google In-app Billing is set up OK")
                // Start purchase history
                mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this)
            }

            else -> {
                TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.responseCode)
                callback.complete(billingResult.responseCode.toString())
                mBillingClient?.endConnection()
            }
        }
    }

    /**
     * Completes with null, which callers read as success even though nothing was restored.
     */
    override fun onBillingServiceDisconnected() {
        callback.complete(null)
    }

    companion object {
        /**
         * Returned when both the in-app and subscription histories are empty, so the caller can
         * tell this apart from a successful restore.
         */
        const val NO_PURCHASES_RESTORED = "No previous purchases were restored"
    }
    /**
     * Entry point of the PurchasesUpdatedListener, called by the BillingClient when one ore more purchases are updated.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        TWXLogger.info("PURCHASES UPDATED")
    }

    /**
     * Is triggered by the BillingClient when the .queryPurchaseHistoryAsync method is called
     * @param billingResultPurchases the response code and some error stuff when the responseCode is != from BillingClient.BillingResponseCode.OK
     * @param purchasesList the list of [PurchaseHistoryRecord]s acquired
     */
    override fun onPurchaseHistoryResponse(billingResultPurchases: BillingResult, purchasesList: MutableList<PurchaseHistoryRecord>?) {
        // In-app purchases response code
        if (billingResultPurchases.responseCode != BillingClient.BillingResponseCode.OK || purchasesList == null) {
            TWXLogger.info("Failed to receive the app purchases history from Google Play, error " +  billingResultPurchases.responseCode)
            mBillingClient?.endConnection()
            callback.complete("6")
        } else {
            TWXLogger.info("Received the purchases history from Google Play")
            // The in-app history is sent even when empty, because the emptiness check only runs
            // once subscriptions are also known.
            PurchaseCalls.purchaseHistory(context, project, purchasesList, object : TWXRetroCallback<Void>() {
                    override fun onFailure(t: Throwable?) {
                        callback.complete("6")
                        // Logs after completing. The !! throws if the failure is reported with a
                        // null throwable.
                        TWXLogger.error(t!!.message)
                    }

                    override fun onResponse(code: Int, objectT: Void?) {
                        // Query for reccurring in-app purchases in case there are some restored
                        mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { billingResultSubs, list ->
                            if (billingResultSubs.responseCode != BillingClient.BillingResponseCode.OK || list == null) {
                                TWXLogger.paywallLog("Failed to receive the subscriptions history from Google Play", billingResultSubs.responseCode)
                                callback.complete("6")
                            } else {
                                TWXLogger.info("Received the subscription history from Google Play")
                                // Both lists must be empty. If only one has records, the
                                // subscription list is still sent to the server.
                                if (purchasesList.isEmpty() &&  list.size == 0) {
                                    callback.complete(NO_PURCHASES_RESTORED)
                                    return@queryPurchaseHistoryAsync
                                }
                                // Send the subscription history to the server to restore the purchases
                                PurchaseCalls.purchaseHistory(context, project, list, object : TWXRetroCallback<Void>() {
                                    override fun onResponse(code: Int, objectT: Void?) {
                                        // Complete with no message (success)
                                        callback.complete(null)
                                        super.onResponse(code, objectT)
                                    }

                                    override fun onFailure(t: Throwable?) {
                                        // Complete with the error
                                        callback.complete("6")
                                        super.onFailure(t)
                                    }
                                })
                            }
                            // Ends the connection whenever the subscription query returns, even
                            // while the server call for subscriptions is still pending. The early
                            // return above skips this.
                            mBillingClient?.endConnection()
                        }
                        super.onResponse(code, objectT)
                    }
                })

        }
    }
}
