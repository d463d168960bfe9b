/*
 * Tests the paywall of the paid PDF item "Tide atlas": the options it offers, purchases and
 * restores, and what follows in the database, the platform log and the closed screens.
 * BillingStore is a shared object that every test resets before and after it runs, and it answers
 * only what the test sets in it: whether the store is open, the products, the purchase history,
 * launched flows and acknowledged tokens. Helpers open the paywall by tapping the item on the home
 * screen, read the item's free flag off the main thread, seed the history with the atlas and start
 * a restore from the settings.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.host.BillingStore
import com.allalin.host.ReaderHost
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.android.billingclient.api.PurchaseHistoryRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The paywall for the stand-in's paid PDF item "Tide atlas", opened from the home
 * screen: its options with the store's prices, the store's refusal, a purchase that the store hands
 * to the billing client's listener, a restore with an empty history, a restore from the paywall
 * whose history holds the atlas, and a restore from the settings that fails without a store before
 * one whose history holds the atlas. The store answers only what each test sets in BillingStore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1600dp")
class TWXPaywallTest {

    private val host = ReaderHost()

    @Before
    fun storeSellsTheAtlas() {
        // BillingStore is shared by all tests, so it is cleared first and then set up to sell only
        // the atlas.
        BillingStore.reset()
        BillingStore.open = true
        // Only the atlas is listed among in-app products, so the month's subscription is unknown
        // to the store.
        BillingStore.products["inapp"] = mutableMapOf("demo.item.tide-atlas" to "€2.99")
    }

    @After
    fun stop() {
        host.stop()
        // Cleared again so no state is left for a later test.
        BillingStore.reset()
    }

    private fun openPaywallForTheAtlas() {
        host.startPlatform()
        // The launch waits until the home screen lists the atlas, so the tap below can find it.
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide atlas") }
        assertTrue(host.describe(), host.tap("Tide atlas") is TWXDialogActivity)
    }

    private fun atlasIsFree(): Boolean {
        var free = false
        // The lookup runs on a new thread because Room refuses the main thread; join makes the
        // flag written there visible here.
        Thread { free = TWXDatabaseHelper.getDatabase(host.context)!!.itemDao()!!.getById("paid1")!!.isFree }.apply { start(); join() }
        return free
    }

    @Test
    fun paywallShowsTheOptionsAndReportsTheUnavailableStore() {
        openPaywallForTheAtlas()
        val text = host.describe()
        assertTrue(text, text.contains("Buy the tide atlas") && text.contains("€2.99"))
        // The month's subscription is not in the store: offered as not available.
        assertTrue(text, text.contains("One month") && text.contains("Not available"))

        // The store is closed only after the paywall has shown its prices, so the refusal comes at
        // the purchase itself.
        BillingStore.open = false
        host.tap("Buy the tide atlas")

        assertTrue(host.describe(), host.describe().contains("The purchase could not be completed: Purchases are not available on this device."))
        // No billing flow was launched, and the item stays paid.
        assertEquals(0, BillingStore.flows)
        assertFalse(atlasIsFree())
    }

    @Test
    fun purchaseDeliveredToTheListenerUnlocksTheItemAndReachesThePlatform() {
        openPaywallForTheAtlas()
        host.tap("Buy the tide atlas")
        // The tap launched one billing flow; the purchase only completes when the store delivers
        // it below.
        assertEquals(1, BillingStore.flows)

        // The store hands the purchase to the billing client's listener, as a real completed
        // purchase would arrive.
        BillingStore.completePurchase("demo.item.tide-atlas", "token-1")
        host.settle()

        // The purchase token was acknowledged, the item is now free and the platform got a
        // purchase request for the product.
        assertEquals(listOf("token-1"), BillingStore.acknowledged)
        assertTrue(atlasIsFree())
        assertTrue(host.platform!!.log().toString(), host.platform!!.log().any { it.startsWith("purchase demo") && it.endsWith("products=[demo.item.tide-atlas]") })
        // host.results holds finished screens as class name, result code and data; the paywall
        // closed with OK and a refresh message.
        val closed = host.results.first { it.first == TWXDialogActivity::class.java.name }
        assertEquals(Activity.RESULT_OK, closed.second)
        assertEquals(TWXActivityKit.MESSAGE_REFRESH, closed.third!!.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0))
    }

    @Test
    fun restoreWithAnEmptyHistorySaysThereIsNothingToRestore() {
        openPaywallForTheAtlas()
        host.tap("Restore previous purchases")

        assertEquals("There are no previous purchases to restore.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The restore still reports to the platform, with an empty product list.
        assertTrue(host.platform!!.log().toString(), host.platform!!.log().any { it.startsWith("purchase demo") && it.endsWith("products=[]") })
    }

    @Test
    fun aRestoreFromThePaywallWithTheAtlasInTheHistoryClosesItAndOpensTheAtlas() {
        // The history is seeded before the paywall opens, so the restore finds the atlas.
        atlasInTheHistory()
        openPaywallForTheAtlas()
        host.tap("Restore previous purchases")

        // The paywall closes, the project is reloaded and the atlas opens in the PDF viewer.
        assertTrue(host.describe(), host.settle { it is TWXPdfViewActivity } is TWXPdfViewActivity)
        assertTrue(atlasIsFree())
    }

    private fun atlasInTheHistory() {
        // The record's JSON gives the product id and purchase token the restore reads.
        BillingStore.history["inapp"] = mutableListOf(PurchaseHistoryRecord(
            "{\"productId\":\"demo.item.tide-atlas\",\"purchaseToken\":\"token-2\",\"purchaseTime\":1700000000000}", "signature"))
    }

    private fun restoreFromTheSettings(home: Activity) {
        // Item 0 of the home screen's options menu opens the settings, where the restore option
        // sits.
        home.onOptionsItemSelected(shadowOf(home).optionsMenu.findItem(0))
        host.settle()
        host.tap("Restore previous purchases")
    }

    @Test
    fun aRestoreFromTheSettingsAfterAFailedOneLetsTheAtlasOpenInThePdfViewer() {
        host.startPlatform()
        val home = host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide atlas") }
        // Without a store the restore fails; its error closes the settings, and the home screen reloads.
        BillingStore.open = false
        restoreFromTheSettings(home)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle { it === home }

        BillingStore.open = true
        atlasInTheHistory()
        restoreFromTheSettings(home)
        // The settings close and the home screen reloads the project.
        host.settle { it === home && atlasIsFree() }
        // The atlas is free now, so the tap opens it instead of the paywall.
        host.tap("Tide atlas")

        assertTrue(host.describe(), host.settle { it is TWXPdfViewActivity } is TWXPdfViewActivity)
    }
}
