/*
 * Tests purchase state and flags kept by TWXPreferences, read back through
 * TWXCollection.isPurchased and TWXInAppPurchasesKit. A paid collection counts as purchased once
 * its product identifier is registered. removeAllPurchases clears those registrations and leaves
 * other preferences alone, and a simulated purchase records nothing for this app. Each test uses
 * its own product identifiers, so a registration from one cannot unlock another test's collection.
 */
package com.allalin.articlelibrary.data.userSettings

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPreferencesTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * isFree false makes isPurchased depend on the product identifier. The collection id is built
     * from the identifier only to keep the collections distinct.
     */
    private fun paidCollection(productIdentifier: String) =
        TWXCollection("c-$productIdentifier").also { it.isFree = false; it.productIdentifier = productIdentifier }

    // A purchase the platform confirmed unlocks its collection; removing all purchases locks it
    // again and leaves the other preferences alone.
    @Test
    fun registeredPurchaseUnlocksCollectionUntilRemoved() {
        val issue = paidCollection("com.example.issue1")
        assertFalse(issue.isPurchased(context))

        TWXPreferences.registerPurchase("com.example.issue1", context)
        // Another preference is written alongside, so the later removal can be shown not to reach
        // it.
        TWXPreferences.setLastReportAProblemEmail("reader@example.com", context)
        assertTrue(issue.isPurchased(context))
        // Registration is per identifier, so issue2 stays locked.
        assertFalse(paidCollection("com.example.issue2").isPurchased(context))

        TWXPreferences.removeAllPurchases(context)
        assertFalse(issue.isPurchased(context))
        assertEquals("reader@example.com", TWXPreferences.lastReportAProblemEmail(context))
    }

    // This app is not one of those whose purchases are simulated: a simulated buy unlocks nothing.
    @Test
    fun purchasesAreNotSimulatedForThisApp() {
        assertFalse(TWXInAppPurchasesKit.shouldSimulateInAppPurchases(context))
        // shouldSimulateInAppPurchases returned false, so this call leaves issue3 locked.
        TWXInAppPurchasesKit.purchaseProductWithIdentifier("com.example.issue3", context)
        assertFalse(paidCollection("com.example.issue3").isPurchased(context))
    }

    // The app opens a normal publication unless the preview launch set the flag.
    @Test
    fun previewFlagIsOffUntilSet() {
        // The flag is false on fresh preferences, and each setter call is read back at once.
        assertFalse(TWXPreferences.isTwixlPreviewPublication(context))
        TWXPreferences.setTwixlPreviewPublication(true, context)
        assertTrue(TWXPreferences.isTwixlPreviewPublication(context))
        TWXPreferences.setTwixlPreviewPublication(false, context)
        assertFalse(TWXPreferences.isTwixlPreviewPublication(context))
    }
}
