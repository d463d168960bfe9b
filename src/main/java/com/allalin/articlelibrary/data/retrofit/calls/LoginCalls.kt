/*
 * Signs a reader in to a project's entitlement service. It posts device and app details plus the
 * sign-in link's query parameters, stores any new token returned on the project, and then starts
 * analytics for it. The network check and the early failure happen on the caller's thread, while
 * the request runs on a new single-thread executor. Failures from the executor are posted to the
 * main dispatcher but success callbacks are not, so a caller must not assume the same thread for
 * both.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object LoginCalls : TWXRetrofitBase() {
  @JvmStatic
  fun signIn(
    context: Context?,
    project: TWXProject,
    collection: TWXCollection?,
    uri: Uri,
    callback: TWXRetroCallback<Any?>,
  ) {
    // context!! sits outside any try, so a null context throws to the caller. When offline, the
    // failure callback runs synchronously before any thread is started.
    if (!TWXHttpKit.isReachable(context!!)) {
      TWXLogger.error("Failed to send history data, no network connection")
      callback.onFailure(Throwable("no network connection!"))
      return
    }

    val executor = Executors.newSingleThreadExecutor()
    executor.execute {
      try {
        val postData = HashMap<String, String>()
        postData["do"] = "signin"
        postData["app_id"] = TWXReaderSettings.appIdentifier(context)
        postData["udid"] = TWXDeviceKit.getUUID(context)!!
        postData["device_model"] = TWXDeviceKit.deviceModel(context)
        postData["app_version"] = TWXReaderSettings.appVersion(context)

        // Query parameters are copied after the fixed fields, so a link parameter with the same
        // name replaces one. For example, ?do=x sends do=x instead of signin. Parameters whose
        // value is null are skipped.
        for (key in uri.queryParameterNames) {
          val value = uri.getQueryParameter(key)
          if (value != null) {
            postData[key] = value
          }
        }

        val serviceUrl = TWXEntitlementsUtil.urlForAction(project, collection, "signin", context)
        val getEntitlementTokenResponse = TWXHttpKit.getOkHttpClient(context, true, true).build().newCall(
          postRequest(
            context,
            serviceUrl,
            postData,
            null,
          ),
        ).execute()
        val body = getEntitlementTokenResponse.body()
        // A missing body fails the !!, and a non-JSON body fails JSONObject parsing; both fall
        // into the catch below.
        val stringBody = body!!.string()
        val jsonObject = JSONObject(stringBody)

        // A 500 status is handled like success, so a token or error field in a 500 body is still
        // honoured.
        if (getEntitlementTokenResponse.isSuccessful || 500 == getEntitlementTokenResponse.code()) {
          if (jsonObject.has("token") && !TextUtils.isEmpty(jsonObject.getString("token"))) {
            val entitlementToken = jsonObject.getString("token")
            // The database write and the analytics calls are skipped when the token matches the
            // stored one, ignoring case. In that case the callback fires directly on the executor
            // thread.
            if (!entitlementToken.equals(project.entitlementToken, ignoreCase = true)) {
              TWXDatabaseHelper.executeTask(
                context,
                object : RoomCallback<Any?> {
                  override fun executeQuery(db: TWXDatabase): Any? {
                    // The project is inserted again with the new token inside a transaction.
                    // onResult then records the sign-in with both analytics services before
                    // reporting success.
                    db.runInTransaction {
                      project.let {
                        it.entitlementToken = entitlementToken
                        db.projectsDao()!!.insert(it)
                      }
                    }
                    return null
                  }

                  override fun onResult(result: Any?) {
                    TWXAnalyticsService.getInstance(context)!!.signinWithEntitlementToken(
                      entitlementToken,
                      project,
                    )
                    TWXLogger.info("Entitlement LOGIN succeed")
                    TWXNewAnalyticsService.getInstance(context)!!.trackEntitlementLogin(project)
                    TWXNewAnalyticsService.getInstance(context)!!.startSessionForProject(project)
                    callback.onResponse(
                      getEntitlementTokenResponse.code(),
                      getEntitlementTokenResponse.body(),
                    )
                  }
                },
              )
            } else {
              callback.onResponse(
                getEntitlementTokenResponse.code(),
                getEntitlementTokenResponse.body(),
              )
            }
          } else if (jsonObject.has("error") && !TextUtils.isEmpty(
              jsonObject.getString("error"),
            )
          ) {
            val errorMessage = jsonObject.getString("error")
            CoroutineScope(Dispatchers.Main).launch {
              callback.onFailure(Throwable(errorMessage))
            }
          } else {
            CoroutineScope(Dispatchers.Main).launch {
              callback.onFailure(Throwable("Token is missing"))
            }
          }
        } else if (jsonObject.has("error")) {
          val errorMessage = jsonObject.getString("error")
          TWXLogger.error(errorMessage)
          CoroutineScope(Dispatchers.Main).launch {
            callback.onFailure(RuntimeException(errorMessage))
          }
        } else {
          val errorMessage = getEntitlementTokenResponse.message()
          TWXLogger.error(errorMessage)
          CoroutineScope(Dispatchers.Main).launch {
            callback.onFailure(RuntimeException(getEntitlementTokenResponse.message()))
          }
        }
      } catch (e: Exception) {
        var error: Exception = e
        try {
          // If the exception message is a JSON object with an error key, that text replaces the
          // message; for example, a message of {"error":"expired"} is reported as expired. A null
          // or non-JSON message throws here, and the original exception is kept.
          val obj = JSONObject(e.message!!)
          if (obj.has("error")) {
            error = Exception(obj.getString("error"))
          }
        } catch (ex: Exception) {
          // message is not a JSON error payload, keep the original exception
        }

        val message = error.message
        TWXLogger.error("Failed to sign in", message)
        CoroutineScope(Dispatchers.Main).launch {
          // Only the message is kept; the original exception's type and stack trace are not passed
          // to the callback.
          callback.onFailure(RuntimeException(message))
        }
      }
    }
  }
}
