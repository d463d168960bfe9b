/*
 * Builds the purchase options shown for a collection or content item, prices them through the Play
 * Billing client, starts purchases and records completed ones. The getPurchaseOptions methods turn
 * durations into subscription options (type 0) and put a one-time option (type 1) first.
 * checkItemsInStore then fills in store prices and either drops unpriced options or re-types them.
 * buyItem launches the billing flow. itemWasBought acknowledges purchases, marks the bought
 * collection or item free in Room, and reports the purchase to the server. Each public call opens
 * its own BillingClient connection, and every completion or error path is meant to end it.
 */
package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXPurchaseRepository: TWXIPurchaseRepository {

    /**
     * When true, every built option's product identifier is replaced with
     * TEST_IDENTIFIER_FOR_PURCHASED. Nothing in this class sets it, so it stays false unless
     * changed here.
     */
    private var isDebug : Boolean = false
    companion object {
        private const val TEST_IDENTIFIER_FOR_PURCHASED = "android.test.purchased"
    }

    /**
     * Each caller gets a fresh client bound to its own listener, so purchase updates reach only
     * the flow that created it. The Play Billing library requires enablePendingPurchases before
     * build.
     */
    private fun getBillingClient(context : Context, updatedListener: PurchasesUpdatedListener) : BillingClient {
        return BillingClient.newBuilder(context).enablePendingPurchases().setListener(updatedListener).build()
    }

    /**
     * Returns the duration options from getPurchaseOptionsForProject. For a paid collection it
     * also inserts a one-time collection option at index 0, so the UI lists it ahead of
     * subscriptions.
     */
    override fun getPurchaseOptionsForCollection(
        collection: TWXCollection,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption> {

        val  options =  ArrayList<TWXNewPurchaseOption>(getPurchaseOptionsForProject(collection, durations))
        // The !! throws if isFree was never set on the collection.
        if (!collection.isFree!!){
            val buyCollection: TWXNewPurchaseOption =
                TWXNewPurchaseOption.optionWithCollection(collection.title, collection.productIdentifier,collection.id, collection.purchaseTitle, collection.purchaseInfo)
            buyCollection.type = 1
            if (isDebug){
                buyCollection.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
            // The collection id is stored here so setCollectionContentItemFree can later find the
            // row to unlock.
            buyCollection.collectionOrContentItemID = collection.id
            options.add(0,buyCollection)
        }

        return options
    }

    /**
     * Like the collection variant, but the item's own one-time option comes first. A free item in
     * a paid collection offers the collection instead, and if both are free only duration options
     * remain.
     */
    override fun getPurchaseOptionsForContentItem( collection: TWXCollection,
           item: TWXContentItem,
           durations: List<TWXDuration>
       ): ArrayList<TWXNewPurchaseOption> {

        val  options =  ArrayList<TWXNewPurchaseOption>(getPurchaseOptionsForProject(collection, durations))

        if (!item.isFree){
            val buyContentItem: TWXNewPurchaseOption =
                TWXNewPurchaseOption.optionWithContentItem(
                    item.title, item.productIdentifier, item.collectionId , item.purchaseTitle, item.purchaseInfo
                )
            buyContentItem.type = 1
            // The item id, not its collection id, is what setCollectionContentItemFree uses to
            // unlock the item.
            buyContentItem.collectionOrContentItemID = item.id
            if (isDebug){
                buyContentItem.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
            options.add(0,buyContentItem)
        }
        // A free item still offers its collection when the collection is paid
        else if (!collection.isFree!!){
            val buyCollection: TWXNewPurchaseOption =
                TWXNewPurchaseOption.optionWithCollection(collection.title, collection.productIdentifier,collection.id, collection.purchaseTitle, collection.purchaseInfo)
            buyCollection.type = 1
            if (isDebug){
                buyCollection.productIdentifier= TEST_IDENTIFIER_FOR_PURCHASED
            }
            buyCollection.collectionOrContentItemID = collection.id
            options.add(0,buyCollection)
        }
        return options
    }

    /**
     * Makes one subscription option (type 0) per duration, in the durations' order. They all point
     * at the collection id, so an empty list gives an empty result.
     */
    override fun getPurchaseOptionsForProject(
        collection: TWXCollection,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList<TWXNewPurchaseOption>()
        if (durations.isNotEmpty() ){
            for (d in durations){
                val option =  TWXNewPurchaseOption.optionWithDuration(d.title,
                    d.productIdentifier, collection.id, d.summary )
                option.type = 0
                options.add(option)
                // The identifier is replaced after the option is added, which works because the
                // list holds the same object.
                if (isDebug){
                    option.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
                }
            }

        }
        return   options

    }


    /**
     * Matches each option against the store details for its type and copies the price. Options
     * with no match are removed when deleteWhenNotFound is set. Otherwise they are re-typed, 1 to
     * 3 and 0 to 4, which keeps them out of later SKU queries and out of buyItem. Finally it ends
     * the connection and hands the same, mutated list to the callback.
     */
    internal fun checkItemsinStore(
        billingClient: BillingClient,
        billingCallback: TWXIPurchaseRepository.PurchaseCallback,
        options: ArrayList<TWXNewPurchaseOption>,
        skuDetailsSubs: List<SkuDetails>?,
        skuDetailsInApp: List<SkuDetails>?,
        deleteWhenNotFound: Boolean,
        displayRestoreButton : Boolean) {
        if (options.size > 0){
            // Walks backwards so removeAt(i) shifts only entries already visited. For example,
            // with [A, B, C] where C and B have no price, C is removed at 2 and then B at 1, and A
            // is never skipped.
            for (i in options.size-1 downTo 0) {
                val option = options[i]
                val productIdentifier = option.productIdentifier
                var hasPrices = false
                if (skuDetailsSubs != null){
                    // Subscription details are only matched against type 0 options, so a one-time
                    // SKU with the same identifier cannot price a subscription.
                    if (option.type == 0) {
                        for (detail in skuDetailsSubs){
                            if (productIdentifier == detail.sku){
                                TWXLogger.info("Found details for: %s", productIdentifier)
                                option.price = detail.price
                                hasPrices = true
                            }
                        }
                    }

                }
                if (skuDetailsInApp != null){

                    if (option.type == 1) {
                        for (detail in skuDetailsInApp){
                            if (productIdentifier == detail.sku){
                                TWXLogger.info("Found details for: %s", productIdentifier)
                                option.price = detail.price
                                hasPrices = true
                            }
                        }

                    }
                }
                // A null details list for a type, as when only the other type was queried, leaves
                // hasPrices false for options of that type.
                if (!hasPrices){
                    if (deleteWhenNotFound)
                        options.removeAt(i)
                    else{
                        // Options already typed 3 or 4 keep their type when not deleted.
                        if (option.type == 1) {
                            option.type = 3
                        } else if (option.type == 0) {
                            option.type = 4
                        }
                    }
                }
            }
        }
        billingClient.endConnection()
        billingCallback.onBillingSucces(options, displayRestoreButton)

    }

    /**
     * Queries the store for every option of type 0 or 1, then passes the results to
     * checkItemsinStore. If both kinds are present, the in-app query runs only after the
     * subscription query succeeds. Any failed query reports its response code through
     * onBillingError and ends the connection, so the success callback is not called.
     */
    override fun checkItemsInStore(
        context: Context,
        billingCallback: TWXIPurchaseRepository.PurchaseCallback,
        options: ArrayList<TWXNewPurchaseOption>,
        deleteWhenNotFound: Boolean,
        displayRestoreButton : Boolean
    ) {


         // The purchases listener is a no-op because this client only queries details and never
         // launches a purchase.
         val billingClient = getBillingClient(context   ) { _, _ -> }

        billingClient.startConnection(object : BillingClientStateListener {
            // These fields live on the listener object so the results of the first, nested query
            // are still available when the second query's callback runs.
            var skuDetailsInApp: List<SkuDetails>? = null
            var skuDetailsSubs: List<SkuDetails>? = null

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val skuListInnApp = ArrayList<String>()
                val skuListSubs = ArrayList<String>()
                for (opt in options) {
                    // Only types 0 and 1 are queried. Options already marked 3 or 4 by an earlier
                    // check are not sent and will count as unpriced.
                    if (opt.type === 0) {
                        // The !! throws if an option has no product identifier.
                        skuListSubs.add(opt.productIdentifier!!)
                    } else if (opt.type === 1) {
                        skuListInnApp.add(opt.productIdentifier!!)
                    }
                }
                // With both kinds present, the SUBS query runs first and the INAPP query runs from
                // inside its success callback. This way checkItemsinStore sees both lists filled.
                if (skuListSubs.size > 0 && skuListInnApp.size > 0) {
                    val paramsSubs = SkuDetailsParams.newBuilder()
                    paramsSubs.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS)
                    billingClient.querySkuDetailsAsync(paramsSubs.build()) { responseCode, skuDetailsList ->
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK || responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            skuDetailsSubs = skuDetailsList
                            val paramsOther = SkuDetailsParams.newBuilder()
                            paramsOther.setSkusList(skuListInnApp).setType(BillingClient.SkuType.INAPP)
                            billingClient.querySkuDetailsAsync(paramsOther.build()) { responseCode, skuDetailsList ->
                                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK || responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    skuDetailsInApp = skuDetailsList
                                    checkItemsinStore(billingClient,
                                        billingCallback,
                                        options,
                                        skuDetailsSubs,
                                        skuDetailsInApp,
                                        deleteWhenNotFound,
                                        displayRestoreButton
                                    )
                                } else {
                                    billingCallback.onBillingError(responseCode.responseCode)
                                    billingClient.endConnection()
                                }
                            }
                        } else {
                            billingCallback.onBillingError(responseCode.responseCode)
                            billingClient.endConnection()
                        }
                    }
                } else if (skuListSubs.size > 0) {
                    val paramsSubs = SkuDetailsParams.newBuilder()
                    paramsSubs.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS)
                    billingClient.querySkuDetailsAsync(paramsSubs.build()) { responseCode, skuDetailsList ->
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK || responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            skuDetailsSubs = skuDetailsList
                            //Had Succes, pass conents to callback
                            checkItemsinStore(billingClient,
                                billingCallback,
                                options,
                                skuDetailsSubs,
                                skuDetailsInApp,
                                deleteWhenNotFound,
                                displayRestoreButton
                            )
                        } else {
                            billingCallback.onBillingError(responseCode.responseCode)
                            billingClient.endConnection()
                        }
                    }
                } else if (skuListInnApp.size > 0) {
                    val paramsOther = SkuDetailsParams.newBuilder()
                    paramsOther.setSkusList(skuListInnApp).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(paramsOther.build()) { responseCode, skuDetailsList ->
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK || responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            skuDetailsInApp = skuDetailsList
                            checkItemsinStore(billingClient,
                                billingCallback,
                                options,
                                skuDetailsSubs,
                                skuDetailsInApp,
                                deleteWhenNotFound,
                                displayRestoreButton
                            )

                        } else {
                            billingCallback.onBillingError(responseCode.responseCode)
                            billingClient.endConnection()
                        }
                    }
                } else {
                    // No priceable options at all is reported as ITEM_UNAVAILABLE rather than as
                    // an empty success.
                    billingCallback.onBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    billingClient.endConnection()
                }
            }

            // A lost service connection is reported as a generic ERROR to the same callback.
            override fun onBillingServiceDisconnected() {
                billingCallback.onBillingError(BillingClient.BillingResponseCode.ERROR)
                billingClient.endConnection()
            }
        })
    }

    /**
     * Records a finished purchase. A null purchases list unlocks the option locally, posts the
     * option to the server, and finishes the activity straight away. Otherwise it acknowledges the
     * purchases through billing and, separately, unlocks and reports each purchased SKU.
     */
    override fun itemWasBought(activity: Activity, purchases: List<Purchase?>?, option: TWXNewPurchaseOption, project: TWXProject) {
        if (purchases == null ){
            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXDuration?>{
                override fun executeQuery(database: TWXDatabase): TWXDuration? {
                    // The unlock runs in a transaction so the collection and item updates in
                    // setCollectionContentItemFree are written together.
                    database.runInTransaction {
                        setCollectionContentItemFree(database, option)
                    }
                    return null
                }
                override fun onResult(result: Any?) {
                    // The server call's result is not awaited. The activity finishes with message
                    // 1 right after the request is issued.
                    PurchaseCalls.purchase(activity, project, option, object : TWXRetroCallback<Void?>(){})
                    TWXActivityKit.finishWithMessage(1, activity,null, null)
                }

            })



        }
        else
        {
            // A second, short-lived client is opened only to acknowledge. Its no-op listener is
            // fine because no billing flow is launched on it.
            val billingClient = getBillingClient(activity) { _, _ -> }

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    for (purchase in purchases) {

                        // Only completed purchases that are not yet acknowledged are acknowledged,
                        // so pending ones and repeats are skipped. The !! throws on a null entry.
                        if (purchase!!.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()

                            val acl = AcknowledgePurchaseResponseListener {
                                TWXLogger.info( "Purchase acknowledged")
                            }
                            billingClient.acknowledgePurchase(
                                acknowledgePurchaseParams,
                                acl
                            )
                        }
                    }
                    // endConnection is called once the acknowledge requests have been issued.
                    // Their responses are not awaited.
                    billingClient.endConnection()
                }

                override fun onBillingServiceDisconnected() {
                    billingClient.endConnection()
                }
            })

            // This loop runs right after startConnection returns, so the database work does not
            // wait for acknowledgement.
            for (purchase in purchases) {
                // One database task runs per SKU of each purchase. A purchase with several SKUs
                // therefore sends itself to the server once per SKU.
                for (sku in purchase!!.skus) {
                    TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXDuration?> {
                        override fun executeQuery(database: TWXDatabase): TWXDuration? {
                            database.runInTransaction {
                                // Only the SKU matching the option being bought, in PURCHASED
                                // state, unlocks content. Other SKUs still reach the server call
                                // in onResult.
                                if (option.productIdentifier == sku && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    setCollectionContentItemFree(database, option)
                                }
                            }
                            return null
                        }

                        override fun onResult(result: Any?) {
                            // Each purchase is sent on its own in a one-element list.
                            val listtoSend = ArrayList<Purchase>()
                            listtoSend.add(purchase)

                            PurchaseCalls.purchase(activity, project, listtoSend,
                                object : TWXRetroCallback<Void?>() {

                                    override fun onResponse(httpStatusCode: Int, receivedObject: Void?) {
                                        // The activity finishes with message 1 once the server
                                        // responds. With several purchases, this happens on the
                                        // first response.
                                        TWXActivityKit.finishWithMessage(1, activity, null, null)
                                        super.onResponse(httpStatusCode, receivedObject)
                                    }
                                })
                        }
                    })
                }
            }
        }
    }

    /**
     * Looks up the same id in both the collections and the items tables. Whichever row exists is
     * flagged free and written back with insert. If neither row exists, nothing changes. The !! on
     * each DAO throws if the database returns no DAO.
     */
    internal fun setCollectionContentItemFree (database : TWXDatabase, option: TWXNewPurchaseOption){
        val collection : TWXCollection? = database.collectionsDao()!!.getById(option.collectionOrContentItemID)
        if (collection != null){
            collection.isFree = true
            database.collectionsDao()!!.insert(collection)
        }
        val contentItem : TWXContentItem? = database.itemDao()!!.getById(option.collectionOrContentItemID)
        if (contentItem != null) {
            contentItem.isFree = true
            database.itemDao()!!.insert(contentItem)
        }
    }

    /**
     * Resolves the option's SKU details and launches the Play purchase screen. The purchase result
     * comes back through the client's listener to callback.onPurchasesUpdated along with the
     * option. The connection is not ended on this success path, so that listener can still fire.
     */
    override fun buyItem(
        activity: Activity,
        callback: TWXIPurchaseRepository.PurchaseCallback,
        option: TWXNewPurchaseOption
    ) {

        val billingClient = getBillingClient(activity) { responseCode, list -> callback.onPurchasesUpdated(responseCode.responseCode, list, option)}
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                // Accepts OK or ITEM_ALREADY_OWNED from setup. Any other setup code goes to
                // onBillingError.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    val skuType : String
                    if (option.type === 1) {
                        skuType = BillingClient.SkuType.INAPP
                    } else if (option.type === 0) {
                        skuType = BillingClient.SkuType.SUBS
                    } else{
                        // Options re-typed to 3 or 4 return here without calling the callback, so
                        // the caller gets no response.
                        return
                    }
                    val skuDetailsParam = SkuDetailsParams.newBuilder()
                    val skuList = ArrayList<String>()
                    skuList.add(option.productIdentifier!!)
                    skuDetailsParam.setSkusList(skuList).setType(skuType)
                    // The details query's failure codes and an empty result both end silently,
                    // with no error callback. Only the first returned detail is used for the flow.
                    billingClient.querySkuDetailsAsync(skuDetailsParam.build()) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                            if (skuDetailsList!!.isNotEmpty()) {
                                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]!!).build()
                                billingClient.launchBillingFlow(activity, flowParams)
                            }
                        }
                    }
                } else {
                    callback.onBillingError(billingResult.responseCode)
                    billingClient.endConnection()
                }

            }

            // Unlike the other methods, this does not end the connection on disconnect.
            override fun onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected")
                callback.onBillingError(BillingClient.BillingResponseCode.ERROR)
            }
        })



    }
    /**
     * Fetches one-time product details for the given identifiers and passes the raw list to
     * callback. The query's response code is ignored, so a failed query delivers whatever list the
     * library returns. A lost connection delivers null.
     */
    fun getPrices(activity: Activity, productIdentifiers: List<String>?, callback: TWXCallbackWithResult<List<SkuDetails>>)
    {
        val billingClient = getBillingClient(activity) { _, _ -> }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val skuDetailsParam = SkuDetailsParams.newBuilder()
                // The !! throws inside the setup callback if no identifiers were given.
                val list = productIdentifiers!!

                skuDetailsParam.setSkusList(list).setType(BillingClient.SkuType.INAPP)
                billingClient.querySkuDetailsAsync(skuDetailsParam.build()) { _, skuDetailsList ->
                    callback.callback(skuDetailsList)
                    billingClient.endConnection()
                }

            }
            override fun onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected")
                callback.callback(null)
                billingClient.endConnection()
            }
        })
    }
}
