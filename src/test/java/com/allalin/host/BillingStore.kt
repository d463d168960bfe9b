/*
 * Keeps the test's billing state in one process-wide object. Tests fill products and history and
 * set open. The Builder shadow chooses, at each build(), which client the app receives. Client
 * reads the shared state on every call, and it records launched flows, acknowledged tokens and the
 * listener of the last launched flow. completePurchase depends on a flow having been launched
 * first, since only launchBillingFlow sets that listener. The object outlives each test, so
 * reset() restores the closed, empty default.
 */
package com.allalin.host

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The store that a test's own calls set up, in place of the device's store that Robolectric lacks.
 * robolectric.properties makes BillingStore.Builder the shadow of BillingClient.Builder in every run:
 * while the store is closed (the default), build() hands out the library's own client, which
 * answers as it does without a store (setup BILLING_UNAVAILABLE); once a test opens it, build()
 * hands out a client of this store, which answers what the test set (prices, purchase history) and
 * passes a purchase that the test completes to the listener that the app gave the builder. Like the
 * library, it answers the listeners on the main thread.
 */
object BillingStore {
    /**
     * Read at build() and again at each startConnection, so a Client built while open still
     * reports BILLING_UNAVAILABLE and stays not ready if the store is closed before it connects.
     */
    var open = false
    /** Product identifier to price, by SKU type. */
    val products = HashMap<String, MutableMap<String, String>>()
    /** Purchase history by SKU type. */
    val history = HashMap<String, MutableList<PurchaseHistoryRecord>>()
    /** How many billing flows were launched, and the acknowledged purchase tokens. */
    var flows = 0
    /**
     * Tokens are appended in the order acknowledgePurchase is called; the same token acknowledged
     * twice appears twice.
     */
    val acknowledged = ArrayList<String>()
    /**
     * Listener of the client that launched the latest flow; null until a flow is launched and
     * again after reset.
     */
    private var lastListener: PurchasesUpdatedListener? = null

    fun reset() {
        open = false
        products.clear(); history.clear(); flows = 0; acknowledged.clear()
        lastListener = null
    }

    /** Completes the last launched billing flow: hands the purchase to that client's listener. */
    fun completePurchase(productId: String, token: String) {
        // The JSON is built by string templates without escaping, so productId and token must not
        // contain quotes; every purchase handed over is unacknowledged.
        val json = """{"orderId":"GPA.0001","packageName":"test","productId":"$productId","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$token","acknowledged":false}"""
        // Unlike the other answers, this runs synchronously on the caller's thread. It throws
        // NullPointerException if no flow was launched since the last reset.
        lastListener!!.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(Purchase(json, "signature")))
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun answer(block: () -> Unit) {
        // Posting to the main looper means listeners run only when that looper is idled, for
        // example by ReaderHost.settle; a test that never idles it never sees the answers.
        Handler(Looper.getMainLooper()).post(block)
    }

    @Implements(BillingClient.Builder::class)
    class Builder {
        /**
         * The library builder being shadowed; reflector with Direct calls its genuine methods
         * instead of these shadow ones, which would otherwise call themselves.
         */
        @RealObject lateinit var real: BillingClient.Builder
        /**
         * Kept here because Client needs the app's listener and the library builder keeps its own
         * privately.
         */
        private var listener: PurchasesUpdatedListener? = null

        @Implementation
        fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
            this.listener = listener
            // Still forwarded to the real builder, so a library client built while the store is
            // closed gets the listener too.
            return reflector(Direct::class.java, real).setListener(listener)
        }

        @Implementation
        fun build(): BillingClient = if (open) Client(listener) else reflector(Direct::class.java, real).build()

        @ForType(BillingClient.Builder::class)
        interface Direct {
            @org.robolectric.util.reflector.Direct fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder
            @org.robolectric.util.reflector.Direct fun build(): BillingClient
        }
    }

    /**
     * Answers come from products, history and open read at call time, so changes a test makes
     * after connecting show up on the next query.
     */
    class Client(private val listener: PurchasesUpdatedListener?) : BillingClient() {
        /**
         * True only after a startConnection made while open, and false again after endConnection.
         */
        private var ready = false

        override fun startConnection(listener: BillingClientStateListener) {
            ready = open
            answer { listener.onBillingSetupFinished(result(if (open) BillingResponseCode.OK else BillingResponseCode.BILLING_UNAVAILABLE)) }
        }

        override fun isReady() = ready
        override fun endConnection() { ready = false }
        override fun getConnectionState() = if (ready) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            // Before a successful startConnection, or after endConnection, each query answers
            // SERVICE_DISCONNECTED with null details.
            if (!ready) return answer { listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            // Only requested SKUs that the test listed for that type are returned; unknown SKUs
            // are silently dropped. Example: products["inapp"] = {"a" to "1,99"} and a query for a
            // and b yields only a, priced "1,99", while micros, currency and title are the same
            // for every SKU.
            val known = products[params.skuType].orEmpty()
            val details = params.skusList.filter { it in known }.map {
                SkuDetails("""{"productId":"$it","type":"${params.skuType}","price":"${known[it]}","price_amount_micros":1990000,"price_currency_code":"EUR","title":"$it"}""")
            }
            answer { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
        }

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            // The flow shows no screen and answers OK at once; the purchase arrives only when the
            // test calls completePurchase.
            if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED)
            flows++
            lastListener = listener
            return result(BillingResponseCode.OK)
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            if (!ready) return answer { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED)) }
            // The token is recorded before the answer is posted, so a test can check acknowledged
            // without idling the main looper.
            acknowledged.add(params.purchaseToken)
            answer { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)) }
        }

        override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
            if (!ready) return answer { listener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            // A copy is handed over, so later changes to history do not alter a list the listener
            // already holds.
            val records = history[skuType].orEmpty().toMutableList()
            answer { listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records) }
        }

        /**
         * Feature checks and in-app messages report not supported; every remaining call throws, so
         * an app path that reaches one fails the test.
         */
        override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
        override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
        override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = throw UnsupportedOperationException()
        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) = throw UnsupportedOperationException()
        override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) = throw UnsupportedOperationException()
        override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = throw UnsupportedOperationException()
    }
}
