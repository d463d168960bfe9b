/*
 * Reads the Google Play subscription purchase history and passes it to a TWXCallbackCompletion as
 * a JSON array string, or null when any step fails. start builds a BillingClient with this object
 * as its listeners and connects. onBillingSetupFinished then queries SUBS history, and
 * onPurchaseHistoryResponse turns the records into JSON. The BillingClient field is shared by
 * these steps, so start must run before the callbacks arrive.
 */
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
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * This class reads the subscriptions history from Google Play and passes it as a JSON string
 * @param callback as TWXCallbackCompletion to receive the subscriptions JSON, null if it cannot be obtained
 *
 */
class TWXGetSubscriptionsInfo (private val callback: TWXCallbackCompletion, private val context: Context) :
    PurchasesUpdatedListener, BillingClientStateListener, PurchaseHistoryResponseListener {
    /**
     * Null until start runs; the setup callback dereferences it with !!.
     */
    private var mBillingClient: BillingClient? = null

    /**
     *
     * start the Google Play subcriptions request
     *
     */
    fun start() {
        TWXLogger.info("Start restoring purchases")
        // An exception while building the client or connecting completes the callback with null.
        try {
            mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            mBillingClient!!.startConnection(this)
        } catch (e: Exception) {
            TWXLogger.error(e)
           callback.complete(null)
        }
    }

    /**
     * Entry point of the PurchasesUpdatedListener, called by the BillingClient when one ore more purchases are updated.
    */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only logs; the builder needs a purchases listener, but updates play no part in reading
        // the history.
        TWXLogger.info("PURCHASES UPDATED")
    }

    /**
     * Entry point of the BillingClientStateListener, called when billing setup is done or billing is failed to set up
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only OK moves on to the history query; any other code completes with null and ends the
        // connection.
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK  -> {
                TWXLogger.info("Google In-app Billing is set up OK")
                // Start purchase history
                mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this)
            }
            else -> {
                TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.responseCode)
                callback.complete(null)
                mBillingClient?.endConnection()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // A lost connection completes the callback with null at whatever step it occurs.
        callback.complete(null)
    }

    override fun onPurchaseHistoryResponse(billingResult: BillingResult, subscriptionList: MutableList<PurchaseHistoryRecord>?) {
        // Subscription purchases response code
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || subscriptionList == null) {
            TWXLogger.info("Failed to receive the subscriptions history from Google Play, error " + billingResult.responseCode)
            mBillingClient?.endConnection()
            callback.complete(null)
        } else {
            TWXLogger.info("Received subscriptions history from Google Play")
            try {
                val subscriptions = JSONArray()
                // One JSON object is added per sku, so a record holding two skus yields two
                // entries sharing a purchase time and receipt; an empty history yields "[]".
                for (subscription in subscriptionList) {
                    for (sku in subscription.skus) {
                        // A purchaseTime of zero or less is replaced with
                        // TWXDateKit.unixTimestamp.
                        val purchasedOn = if (subscription.purchaseTime > 0) {
                            subscription.purchaseTime
                        } else {
                            TWXDateKit.unixTimestamp
                        }
                        val subscriptionObject = JSONObject()
                        subscriptionObject.put("product_identifier", sku)
                        subscriptionObject.put("purchased_on", purchasedOn)
                        // The record's raw originalJson is stored as a string value, not as a
                        // nested object.
                        subscriptionObject.put("receipt", subscription.originalJson)
                        // The sandbox flag is a substring test: "a.internal.test.b" gives true,
                        // "a.monthly" gives false.
                        if (sku.contains("internal.test")) {
                            subscriptionObject.put("is_sandbox_transaction", true)
                        } else {
                            subscriptionObject.put("is_sandbox_transaction", false)
                        }
                        subscriptions.put(subscriptionObject)
                    }
                }
                // Pass the subscriptions JSON in the callback
               callback.complete(subscriptions.toString(4))
            } catch (e: Exception) {
                // A failure while building the JSON completes with null, never with a partial
                // array.
                callback.complete(null)
            }
        }
    }




}
