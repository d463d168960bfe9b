/*
 * Sends analytics to the server in two forms: a JSON payload built from base device values plus
 * the caller's data, and a raw byte payload posted through postRequestGzip. Both methods run a
 * blocking OkHttp request on a new thread and share the same result handling, so the callback
 * always runs on that background thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import org.json.JSONObject

object AnalyticsCalls : TWXRetrofitBase() {
  fun analyticsCall(
    context: Context?,
    appId: String?,
    data: JSONObject?,
    callback: TWXRetroCallback<in Any>,
  ) {
    Thread {
      try {
        // The !! checks on appId and context throw inside the try, so a null argument is reported
        // through callback.onFailure and does not crash the thread.
        val api = getApi(appId!!) + "analytics-submit"

        // base data
        val parameters = JSONObject(getBaseValues(context))

        // analytics data
        parameters.put("analyticsData", data)
        parameters.put("appKey", TWXReaderSettings.applicationId())
        parameters.put("uuid", TWXDeviceKit.getUUID(context!!))

        // request
        val sslClient = TWXHttpKit.getOkHttpClient(context, true, true).build()
        // The JSON is pretty-printed with an indent of 4 before it is posted.
        val call = sslClient.newCall(postRequest(context, api, null, parameters.toString(4)))
        val response = call.execute()
        val errorBody = response.body()

        if (response.isSuccessful) {
          // Success carries no payload, so a placeholder Any() is passed with the status code.
          callback.onResponse(response.code(), Any())
        } else if (errorBody != null) {
          // An error body that is not JSON makes JSONObject throw, which falls into the catch and
          // reaches onFailure with the parse exception.
          JSONObject(errorBody.string()).let { json ->
            if (json.has("error")) {
              val errorMessage = json.getString("error")

              TWXLogger.error(errorMessage)
              callback.onFailure(Throwable(json.getString("error")))
            } else {
              val message = response.message()

              TWXLogger.error(message)
              callback.onFailure(Throwable(response.message()))
            }
          }
        }
        errorBody?.close()
      } catch (e: Exception) {
        TWXLogger.error("Failed to send analytics", e)
        callback.onFailure(e)
      }
    }.start()
  }

  fun newAnalyticsCall(
    context: Context?,
    data: ByteArray?,
    callback: TWXRetroCallback<in Any>,
  ) {
    Thread {
      try {
        // Unlike analyticsCall, no base values, app key or UUID are added; the caller's bytes go
        // straight to postRequestGzip at a separate endpoint.
        val api = newAnalyticsApi + "submit"

        // request
        val sslClient = TWXHttpKit.getOkHttpClient(context!!, false, true).build()
        val call = sslClient.newCall(postRequestGzip(api, data!!))
        val response = call.execute()
        val errorBody = response.body()

        if (response.isSuccessful) {
          callback.onResponse(response.code(), Any())
        } else if (errorBody != null) {
          JSONObject(errorBody.string()).let { json ->
            if (json.has("error")) {
              val errorMessage = json.getString("error")

              TWXLogger.error(errorMessage)
              callback.onFailure(Throwable(json.getString("error")))
            } else {
              val message = response.message()

              TWXLogger.error(message)
              callback.onFailure(Throwable(response.message()))
            }
          }
        }
        errorBody?.close()
      } catch (e: Exception) {
        TWXLogger.error("Failed to send analytics", e)
        callback.onFailure(e)
      }
    }.start()
  }
}
