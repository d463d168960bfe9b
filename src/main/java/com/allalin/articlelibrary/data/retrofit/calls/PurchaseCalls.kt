/*
 * Reports store purchases for a project to the distribution API. Each entry point turns its input
 * (history records, live purchases or one purchase option) into a JSON array with one object per
 * product identifier. It marks each identifier in TWXPreferences before the request is built, then
 * enqueues a single purchase request whose result reaches the caller through TWXCallback. Any
 * exception thrown while building or enqueueing is handed to callback.onFailure and not rethrown;
 * this includes a null context, a null API or a JSON error.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import org.json.JSONArray
import org.json.JSONObject

object PurchaseCalls : TWXRetrofitBase() {
    /**
     * Builds one JSON entry per SKU, so a record with two SKUs gives two entries that share its
     * time and receipt. An empty list still sends a request, with an empty array.
     */
    @JvmStatic
    fun purchaseHistory(context: Context?, project: TWXProject, purchases: List<PurchaseHistoryRecord>, callback: TWXRetroCallback<in Void>) {
        try {
            val issuesJson = JSONArray()
            // Reassigned for every SKU before it is used, so the -1 start value is never sent. A
            // purchaseTime of zero or less is replaced by the current TWXDateKit timestamp.
            var purchaseOn:Long = -1L
            purchases.forEach { record ->
                record.skus.forEach {  productId ->
                    if (record.purchaseTime > 0){
                        purchaseOn = record.purchaseTime
                    }else{
                        purchaseOn = TWXDateKit.unixTimestamp
                    }

                    TWXLogger.info( "Send Purchase to platform: " + productId + " - purchaseOn: " + java.util.Date(purchaseOn))

                    /**
                     * With a null context this throws on the first SKU, and the catch turns that
                     * into onFailure before any request exists. With an empty list it is never
                     * reached.
                     */
                    TWXPreferences.registerPurchase(productId, context!!)
                    val codesJson = JSONObject()
                    codesJson.put("product_identifier", productId)
                    codesJson.put("purchased_on", purchaseOn)
                    codesJson.put("receipt", record.originalJson)
                    /**
                     * Matches a substring, so an identifier such as "a.internal.test.b" is marked
                     * sandbox and any other identifier is not.
                     */
                    if (productId.contains("internal.test")) {
                        codesJson.put("is_sandbox_transaction", true)
                    } else {
                        codesJson.put("is_sandbox_transaction", false)
                    }
                    issuesJson.put(codesJson)
                }
            }

            // The array is serialized with a four-space indent, and project.id fills both trailing
            // arguments. If the API is null, the !! throws into the catch; if the call is null,
            // nothing is sent and the callback is never invoked.
            val call = getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                issuesJson.toString(4),
                project.id,
                project.id
            )

            call?.enqueue(TWXCallback(callback))
        }catch (e: Exception){
            callback.onFailure(e)
        }
    }
    /**
     * Same flow as purchaseHistory, with a different log text and an extra auto_renewal flag taken
     * from each Purchase.
     */
    @JvmStatic
    fun purchase(context: Context?, project: TWXProject, purchases: List<Purchase>, callback: TWXRetroCallback<in Void>) {
        try {
            val issuesJson = JSONArray()
            var purchaseOn:Long = -1L
            purchases.forEach { record ->
                record.skus.forEach {  productId ->
                    if (record.purchaseTime > 0){
                        purchaseOn = record.purchaseTime
                    }else{
                        purchaseOn = TWXDateKit.unixTimestamp
                    }

                    TWXLogger.info( "Register Purchase: " + productId + " - purchaseOn: " + java.util.Date(purchaseOn))

                    TWXPreferences.registerPurchase(productId, context!!)
                    val codesJson = JSONObject()
                    codesJson.put("product_identifier", productId)
                    codesJson.put("purchased_on", purchaseOn)
                    codesJson.put("receipt", record.originalJson)
                    /**
                     * Only this overload sends auto_renewal; history records and purchase options
                     * carry no such value.
                     */
                    codesJson.put("auto_renewal", record.isAutoRenewing)
                    if (productId.contains("internal.test")) {
                        codesJson.put("is_sandbox_transaction", true)
                    } else {
                        codesJson.put("is_sandbox_transaction", false)
                    }
                    issuesJson.put(codesJson)
                }
            }

            val call = getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                issuesJson.toString(4),
                project.id,
                project.id
            )

            call?.enqueue(TWXCallback(callback))
        }catch (e: Exception){
            callback.onFailure(e)
        }
    }

    /**
     * Sends a single entry stamped with the current time, with no receipt and no auto_renewal.
     */
    @JvmStatic
    fun purchase(context: Context?, project: TWXProject, option: TWXNewPurchaseOption, callback: TWXRetroCallback<in Void>) {
        try {
            val issuesJson = JSONArray()
            val purchaseOn: Long = TWXDateKit.unixTimestamp

            TWXLogger.info("Register Purchase: ${option.productIdentifier}")

            // The identifier is registered as it is, even when null, because the null check below
            // only affects the sandbox flag.
            TWXPreferences.registerPurchase(option.productIdentifier, context!!)

            val codesJson = JSONObject()
            codesJson.put("product_identifier", option.productIdentifier)
            codesJson.put("purchased_on", purchaseOn)
            // A null identifier falls to the else branch and is sent as not sandbox.
            if (option.productIdentifier!= null && option.productIdentifier!!.contains("internal.test")) {
                codesJson.put("is_sandbox_transaction", true)
            } else {
                codesJson.put("is_sandbox_transaction", false)
            }
            issuesJson.put(codesJson)

            val call = getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                issuesJson.toString(4),
                project.id,
                project.id
            )

            call?.enqueue(TWXCallback(callback))
        }catch (e: Exception){
            callback.onFailure(e)
        }
    }
}
