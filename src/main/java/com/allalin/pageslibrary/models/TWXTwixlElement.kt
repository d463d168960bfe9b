/*
 * Abstract base for laid-out elements that passes the id and edges to TWXLayoutData and requires a
 * non-null id. Elevation is left to subclasses, which return fixed numbers or choose one by parent
 * type.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import kotlin.jvm.JvmStatic

abstract class TWXTwixlElement protected constructor(
    id: String?,
    top: Double,
    bottom: Double,
    left: Double,
    right: Double,
    isKeepOnScreen: Boolean
) : TWXLayoutData(
    id!!,
    top,
    bottom,
    left,
    right,
    isKeepOnScreen
), Serializable {

    val isValidWidthHeight: Boolean
        get() {
            // Both width and height must be strictly positive.
            return !(width <= 0 || height <= 0)
        }

    abstract fun getElevation(parent: TWXMediaHolder?): Int

    companion object {
        @JvmStatic
        fun isValidWebUrl(url: String?): Boolean {
            if (url == null)
                return false

            return try {
                if (url.equals("http://$$$/Dialog/Behaviors/GoToView/DefaultURL", ignoreCase = true))
                    return false
                val urlObj = URL(url)
                // Only http and https need a non-empty host. Any other protocol that java.net.URL
                // accepts, such as file:/tmp/a, returns true, while an unknown protocol throws and
                // yields false.
                if (urlObj.protocol == "http" || urlObj.protocol == "https") {
                    if (urlObj.host == null || urlObj.host.isEmpty())
                        return false
                }
                true
            } catch (ignored: MalformedURLException) {
                false
            }
        }
    }
}
