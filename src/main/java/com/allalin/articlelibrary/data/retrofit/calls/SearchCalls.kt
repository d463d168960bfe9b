/*
 * Blocking search helpers that build the request and run it on the calling thread. Network errors
 * therefore reach the caller as IOException, and Android's main thread cannot be used for these
 * calls. A null projectId throws before any request is made.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.SearchModel

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

object SearchCalls : TWXRetrofitBase() {

    @JvmStatic
    @Throws(IOException::class)
    fun searchSync(context: Context?, projectId: String?, q: String?, deviceType: String?): SearchModel? {

        val call = getSearchApi(context).search(projectId!!,
            q,
            deviceType)

        // Returns only the parsed body, which Retrofit leaves null for a non-2xx response.
        return call!!.execute().body()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun downloadSearchDb(context: Context?, projectId: String?, parameters: Map<String, String>): Response<ResponseBody> {

        // Returns the whole Response so the caller can check the status and read the raw body, and
        // the caller then has to close that body.
        return getSearchBufferedApi(context).downloadSearchDb(
            projectId!!,
            parameters
        )!!.execute()
    }
}
