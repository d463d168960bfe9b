/*
 * String helpers exposed as static methods for Java callers: placeholder substitution,
 * title-casing, adding a query parameter to a URL, trimming by a substring and turning null into
 * an empty string. Each function stands alone and keeps no state.
 */
package com.allalin.articlelibrary.util.categories

import android.net.Uri

object TWXString {

    /**
     * Replaces each `{key}` in the text with the value of that key in the item's text library;
     * placeholders without a value (such as `{icon-download-status}`) stay as they are.
     */
    @JvmStatic
    fun remapString(text: String?, texts: Map<String, String>?): String {
        var result = text ?: ""
        if (texts != null) {
            for ((key, value) in texts) {
                // Keys are replaced one after another in the map's iteration order, so a value
                // that itself contains the placeholder of a later key is replaced as well.
                result = result.replace("{$key}", value)
            }
        }
        return result
    }

    /**
     * Capitalises the first letter of every word, e.g. "the big day" becomes "The Big Day".
     */
    @JvmStatic
    fun toTitleCase(text: String): String {
        val builder = StringBuilder(text.length)
        var startOfWord = true
        for (c in text) {
            builder.append(if (startOfWord) c.titlecaseChar() else c)
            // Only a character after whitespace, or the very first one, is capitalised, so
            // "rock-n-roll" becomes "Rock-n-roll" and other letters keep their case.
            startOfWord = Character.isWhitespace(c)
        }
        return builder.toString()
    }

    /**
     * Appends an encoded query parameter to the url, after the ones it already has.
     */
    @JvmStatic
    fun addQueryParameter(url: String, name: String, value: String): String {
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString()
    }

    /**
     * Removes the given string from both ends, as often as it occurs there: "/3/" trimmed by "/" is "3".
     */
    @JvmStatic
    fun trimStringByString(text: String, trim: String): String {
        var result = text
        // Every string starts with an empty string, so without this check the first loop would
        // never end.
        if (trim.isEmpty()) return result
        while (result.startsWith(trim)) result = result.substring(trim.length)
        while (result.endsWith(trim)) result = result.substring(0, result.length - trim.length)
        return result
    }

    /**
     * @return the text, or an empty string for null
     */
    @JvmStatic
    fun safeEmptyString(text: String?): String = text ?: ""

}
