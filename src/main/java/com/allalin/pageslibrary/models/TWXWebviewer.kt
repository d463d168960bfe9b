/*
 * Describes an embedded web view element: a set of on/off display flags, an elevation chosen by
 * the kind of container holding it, and a URL that the getter returns decoded rather than as
 * stored. The stored URL passes through the companion helper and then through one URL decode, and
 * the stored form is returned unchanged only when that decode fails.
 */
package com.allalin.pageslibrary.models

import android.util.Log
import androidx.annotation.Keep
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

@Keep
class TWXWebviewer : TWXTwixlElement, Serializable {

    var isOpenLinksInline = false
    var isUserInteractionAllowed = false
    var isShowLoadingIndicator = false
    var isFirsttimeloadedcomplete = false
    var isTransparent = false
    var isShowScrollbars = false
    var isScaleToFit = false

    /**
     * Example: a stored "a%20b+c" comes back from the helper unchanged and then decodes to "a b
     * c". A malformed escape such as "%zz" makes decode throw IllegalArgumentException, and the
     * stored value is returned as is.
     */
    var url: String? = null
        get() {
            var url1 = field
            try {
                url1 = URLDecoder.decode(replacer(StringBuffer(field)), "utf-8")
            } catch (e: UnsupportedEncodingException) {
                // keep the undecoded url
            } catch (e: IllegalArgumentException) {
                // keep the undecoded url
            }
            return url1
        }

    companion object {
        /**
         * Swaps each '%' and '+' for marker text, decodes, then puts the signs back, so for input
         * without that marker text the result equals the input and the getter's own decode is the
         * one that changes it.
         */
        private fun replacer(outBuffer: StringBuffer): String {
            var returnvalue = outBuffer.toString()
            var j: String
            try {
                val buffer = StringBuffer()
                val len = returnvalue.length
                for (i in 0 until len) {
                    val c = returnvalue[i]
                    if (c == '%') {
                        buffer.append("<percentage>")
                    } else if (c == '+') {
                        buffer.append("<plus>")
                    } else {
                        buffer.append(c)
                    }
                }
                j = buffer
                        .toString()
            } catch (ex: Exception) {
                Log.e(TWXWebviewer::class.java.name, ex.message!!)
                return returnvalue
            }
            try {
                returnvalue = try {
                    URLDecoder.decode(j, "utf-8")
                } catch (ex: Exception) {
                    Log.e(TWXWebviewer::class.java.name, ex.message!!)
                    return j
                }
                j = returnvalue
                j = j.replace("<percentage>", "%")
                return j.replace("<plus>", "+")
            } catch (ex: Exception) {
                Log.e(TWXWebviewer::class.java.name, ex.message!!)
                return returnvalue
            }
        }
    }

    constructor(id: String, top: Double, bottom: Double, left: Double, right: Double) : super(id, top, bottom, left, right, true)

    override fun getElevation(parent: TWXMediaHolder?): Int {
        // Cases are tested top to bottom and the first matching container type wins; any other
        // holder, or null, gives 0.
        return when (parent) {
            is TWXPage -> {
                4
            }
            is TWXState -> {
                18
            }
            is TWXScrollable -> {
                10
            }
            else -> {
                0
            }
        }
    }

    fun isValid(): Boolean {
        return isValidWidthHeight
    }
}
