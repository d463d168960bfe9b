/*
 * Models one purchase offer shown to the user, with public fields for display and store data and a
 * type code taken from the companion constants. The companion factories build placeholder offers
 * of the private "none" type, with the price text fixed to "Not available" and with the private
 * product name and collection ID set, which nothing outside can change afterwards.
 */
package com.allalin.articlelibrary.data.purchase.models

class TWXNewPurchaseOption {
    var collectionOrContentItemID: String? = null
    var productIdentifier: String? = null
    var price: String? = null
    /**
     * Defaults to 0, which equals TWX_PURCHASE_TYPE_SUB, so an option built with the plain
     * constructor counts as a subscription until the type is set.
     */
    var type = 0
    var purchaseTitle: String? = null
    var purchaseInfo: String? = null

    /**
     * Private and assigned only by the companion factories, so only options from those factories
     * carry a value here.
     */
    private var collectionId: String? = null
    private var productName: String? = null

    companion object {
        const val TWX_PURCHASE_TYPE_SUB = 0
        const val TWX_PURCHASE_TYPE_IN_APP = 1
        /**
         * Private, so outside code can't assign or compare against this value; only the factories
         * below give an option this type.
         */
        private const val TWX_PURCHASE_TYPE_NONE = 2

        const val TWX_PURCHASE_TYPE_NOT_IN_STORE_IN_APP = 3
        const val TWX_PURCHASE_TYPE_NOT_IN_STORE_SUB = 4

        /**
         * The following methods build options of type none, for a content item, collection or duration offer,
         * with the price set to "Not available".
         */
        @JvmStatic
        @Suppress("SameParameterValue")
        fun optionWithContentItem(contentItemTitle: String?,
                                  contentItemProductIdentifier: String?, contentItemCollectionId: String?,
                                  purchaseTitle: String?,
                                  purchaseInfo: String?
        ): TWXNewPurchaseOption {
            val option = TWXNewPurchaseOption()
            option.productName = contentItemTitle
            option.productIdentifier = contentItemProductIdentifier
            option.collectionId = contentItemCollectionId
            option.price = "Not available"
            option.type = TWX_PURCHASE_TYPE_NONE
            option.purchaseTitle = purchaseTitle
            option.purchaseInfo = purchaseInfo

            return option
        }

        @JvmStatic
        @Suppress("SameParameterValue")
        fun optionWithCollection(collectionTitle: String?,
                                 collectionProductIdentifier: String?, collectionId: String?,
                                 purchaseTitle: String?,
                                 purchaseInfo: String?
        ): TWXNewPurchaseOption {
            val option = TWXNewPurchaseOption()
            option.productName = collectionTitle
            option.productIdentifier = collectionProductIdentifier
            option.collectionId = collectionId
            option.price = "Not available"
            option.type = TWX_PURCHASE_TYPE_NONE
            option.purchaseTitle = purchaseTitle
            option.purchaseInfo = purchaseInfo
            return option
        }

        @JvmStatic
        fun optionWithDuration(durationTitle: String?,
                               durationProductIdentifier: String?, collectionId: String?,
                               durationMessage: String?
        ): TWXNewPurchaseOption {
            val option = TWXNewPurchaseOption()
            // Unlike the other two factories, this one turns null title and message into empty
            // strings, and it uses the title for both the product name and the purchase title.
            option.productName = durationTitle ?: ""
            option.productIdentifier = durationProductIdentifier
            option.collectionId = collectionId
            option.price = "Not available"
            option.type = TWX_PURCHASE_TYPE_NONE
            option.purchaseTitle = durationTitle ?: ""
            option.purchaseInfo = durationMessage ?: ""
            return option
        }
    }
}
