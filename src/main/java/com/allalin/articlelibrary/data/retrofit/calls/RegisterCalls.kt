/*
 * Registers this device with the distribution API, either by its push token or as a test device
 * for a project. Both methods override TWXCallback.onResponse, so a response counts as success
 * only when its body's result equals "ok", ignoring case. Any other response is logged and sent
 * down the failure path as a RuntimeException. That exception carries the body's error, or the
 * HTTP message when there is no body or no error.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger

import retrofit2.Call
import retrofit2.Response

object RegisterCalls : TWXRetrofitBase() {
    @JvmStatic
    fun register(context: Context?, projectID: String?, token: String, callback: TWXRetroCallback<in RegisterModel>?){

        // The application id fills both trailing arguments, while projectID only selects the API.
        // There is no try here, so a null projectID or a null API throws to the caller and not to
        // the callback.
        val applicationId = TWXReaderSettings.applicationId()
        val call = getDistributionApi(context, projectID!!, true)!!.registerPushToken(
            getBaseValues(context),
            token,
            applicationId,
            applicationId
        )

        call?.enqueue(object : TWXCallback<RegisterModel>(callback) {
            override fun onResponse(call: Call<RegisterModel>, response: Response<RegisterModel>) {
                if (response.body() != null && response.body()!!.result.equals("ok", true)) {
                    // The token is stored only after the server accepts it. A null context throws
                    // here, inside the response callback.
                    TWXPreferences.setPushNotificationToken(token, context!!)
                    TWXLogger.info("Register succeeded: $token")
                    super.onResponse(call, response)
                    return
                } else {
                    // For example, a body with result "fail" and error "bad token" reports "bad
                    // token", and a missing body reports response.message().
                    val error = response.body()?.error ?: response.message()
                    TWXLogger.error(error)
                    super.onFailure(call, RuntimeException(error))
                }
            }
        })
    }

    @JvmStatic
    fun registerTestDevice(context: Context?, project: TWXProject, callback: TWXRetroCallback<in RegisterModel>?) {
        // Uses the same success rule as register but stores nothing locally.
        val call = getDistributionApi(context, project.id, true)!!.registerTestDevice(
            getBaseValues(context),
            project.id
        )

        call?.enqueue(object : TWXCallback<RegisterModel>(callback) {
            override fun onResponse(call: Call<RegisterModel>, response: Response<RegisterModel>) {
                if (response.body() != null && response.body()!!.result.equals("ok", true)) {
                    super.onResponse(call, response)
                    return
                }
                val error = response.body()?.error ?: response.message()
                TWXLogger.error(error)
                super.onFailure(call, RuntimeException(error))
            }
        })
    }
}
