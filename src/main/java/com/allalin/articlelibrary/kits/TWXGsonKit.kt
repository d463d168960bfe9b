/*
 * Holds one shared Gson instance; @JvmStatic gives Java a static getter.
 */
package com.allalin.articlelibrary.kits

import com.google.gson.Gson

object TWXGsonKit {
    @JvmStatic
    val gson = Gson()
}
