/*
 * Keeps an in-memory list of product identifiers that were bought while purchase simulation is on,
 * and decides whether simulation applies. Simulation is on when a reader setting asks for it, when
 * the build type equals kDebugInAppPurchases ignoring case, or when the app identifier is one of
 * three fixed values. purchaseProductWithIdentifier records an identifier only when that check
 * passes, and productIdentiferIsPurchased looks it up by its lowercased form. performStartupTasks
 * clears purchases stored in preferences, which is separate from this list; deleteDebugPurchases
 * empties only the list.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale

/**
 * Class to keep track of simulated In-App purchases.
 */
object TWXInAppPurchasesKit {
    private const val kDebugInAppPurchases = "android-debug"

    /**
     * Holds identifiers lowercased with the default locale, so checks ignore case; add does not
     * skip duplicates, and the list lasts only as long as the process.
     */
    private val purchasedProducts = ArrayList<String>()

    /**
     * Perform all necessary startup tasks for TWXInAppPurchasesKit
     */
    @JvmStatic
    fun performStartupTasks(context: Context) {
        // Runs on every debug start, so stored purchases never carry over to the next launch in
        // debug mode.
        if (TWXDebugKit.isDebugMode()) {
            TWXLogger.warn("Debug build, removing all previous purchases")
            TWXPreferences.removeAllPurchases(context)
        }
    }

    /**
     * @return true if we should simulate in app purchases (ie if the settings ask for it, if we are in a debug build
     * or if the app is one of the listed app identifiers)
     */
    @JvmStatic
    fun shouldSimulateInAppPurchases(context: Context): Boolean {
        // The checks run in order and the first one that is true returns at once.
        val shouldSimulateAppPurchases = TWXReaderSettings.shouldSimulateAppPurchases(context)
        if (shouldSimulateAppPurchases) return true

        // The comparison ignores case, so "Android-Debug" also counts as a debug build.
        if (TWXReaderSettings.appBuildType().equals(this.kDebugInAppPurchases, true)) return true

        val appIdentifier = TWXReaderSettings.appIdentifier(context)

        return (appIdentifier.equals("eu.man.marine.dieselfacts", true) ||
                appIdentifier.equals("eu.man.marine.publications", true) ||
                appIdentifier.equals("com.mandieselturbo.engineprogramme", true))
    }

    /**
     * Purchases a product with the given identifier when purchases are simulated.
     * @param productIdentifier: The identifier of the product you want to purchase.
     */
    @JvmStatic
    fun purchaseProductWithIdentifier(productIdentifier: String, context: Context) {
        if (shouldSimulateInAppPurchases(context)) {
            // When simulation is off, the call does nothing and raises no error.
            purchasedProducts.add(productIdentifier.toLowerCase(Locale.getDefault()))
        }
    }

    /**
     * Checks to see if a product is purchased by looking it up in a static member array.
     *
     * @param productIdentifier: The identifier for the product that needs to be checked
     * @return True if purchased, false if the product is not purchased
     */
    @JvmStatic
    fun productIdentiferIsPurchased(productIdentifier: String): Boolean {
        // Does not check whether simulation is still on, so products recorded earlier stay
        // purchased; the lowercased forms match those stored by purchaseProductWithIdentifier
        // while the default locale is unchanged.
        return purchasedProducts.contains(productIdentifier.toLowerCase(Locale.getDefault()))
    }

    /**
     * Sets the mutable list of in-app products to empty.
     */
    @JvmStatic
    fun deleteDebugPurchases() {
        // Clearing a sublist over the whole range empties the list, and the size check skips an
        // empty one.
        if (purchasedProducts.size > 0) purchasedProducts.subList(0, purchasedProducts.size).clear()
    }

}
