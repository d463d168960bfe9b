package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject

import java.util.ArrayList

/**
 * Store lookup, purchase flow and purchase options for collections, content items and projects.
 * Results come back through PurchaseCallback.
 */
interface TWXIPurchaseRepository {

    /** Is called to get
     *  the store details for the In app purchases from the Google Billing Client
     *  @param context the activity context
     *  @param billingCallback the [PurchaseCallback] interface to be called on succes and on fail
     *  @param options the [ArrayList]of [TWXNewPurchaseOption]s that allow us to identify each InApp with a [TWXNewPurchaseOption]
     *  @param deleteWhenNotFound is [Boolean] to be used in the case when the query for the store details of the [options] does not return any data
     *  @param displayRestoreButton [Boolean] whether a restore button should be displayed
     */
    fun checkItemsInStore(
        context: Context,
        billingCallback: PurchaseCallback,
        options: ArrayList<TWXNewPurchaseOption>,
        deleteWhenNotFound : Boolean,
        displayRestoreButton : Boolean
    )
    /**
     * Is called to launch the In App Billing in app purchasing flow with a [TWXNewPurchaseOption]
     * @param activity the activity context
     * @param callback the [PurchaseCallback] listener
     * @param option TWXNewPurchaseOption of the In App Purchase to buy
     */
    fun buyItem(activity: Activity, callback: PurchaseCallback, option : TWXNewPurchaseOption)
    /**
     * Is called after a successful purchase of a [option] by the user, to notify the server the InApp state the and update the server subscription status
     * @param activity the activity context
     * @param purchases the [List] of [Purchase]s that have been just bought
     * @param option the [TWXNewPurchaseOption] selected and bought
     * @param project the [TWXProject] to be updated with the latest server changes
     */
    fun itemWasBought(
        activity: Activity,
        purchases: List<Purchase?>?,
        option: TWXNewPurchaseOption,
        project: TWXProject
    )

    /**
     * Return a list of [TWXNewPurchaseOption]s for the project, created from a [TWXCollection] and its [TWXDuration]s
     */
    fun getPurchaseOptionsForProject(
        collection: TWXCollection,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption>

    /**
     * Return a list of [TWXNewPurchaseOption]s created from the data of a [TWXCollection]
     */
    fun getPurchaseOptionsForCollection(
        collection: TWXCollection,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption>

    /**
     * Return a list of [TWXNewPurchaseOption]s created from the data of a [TWXContentItem]
     */
    fun getPurchaseOptionsForContentItem(
        collection: TWXCollection,
        item: TWXContentItem,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption>

    /**
     * onBillingSucces follows checkItemsInStore, onPurchasesUpdated follows buyItem, and
     * onBillingError may follow either.
     */
    interface PurchaseCallback {
        /**
         * Is called when the BillingClient is set up and returning the store details
         * @param options updated with the store details and ready to be used in the [buyItem]
         * @param displayRestoreButton whether a restore button should be displayed
         */
        fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, displayRestoreButton : Boolean)

        /**
         * Is called when the BillingClient request fails
         *
         */
        fun onBillingError(responseCode: Int)

        /**
         * Is called when the flow [buyItem] is completed
         * @param responseCode the response code
         * @param purchases the [List] of [Purchase]s that have been bought
         * @param option the [TWXNewPurchaseOption] having been bought
         */
        fun onPurchasesUpdated(responseCode: Int, purchases : List<Purchase?>?, option: TWXNewPurchaseOption)
    }
}
