/*
 * Looks up a string resource and returns "Not found: " plus the numeric id instead of throwing
 * when the lookup fails.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import androidx.annotation.StringRes

object TWXTranslationKit {
    /**
     * @param context Context
     * @param messageId R.string.resource id
     * @return translated string
     */
    @JvmStatic
    fun translate(context: Context, @StringRes messageId: Int): String {
        return try {
            context.resources.getString(messageId)
        } catch (ex: Exception) {
            "Not found: $messageId"
        }
    }

}
