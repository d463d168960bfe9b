/*
 * Runs the startup Firebase setup. It initializes Firebase, subscribes to the news topic and turns
 * on auto-init. It then fetches the current token asynchronously and, when a token arrives, sends
 * it to the backend through RegisterCalls. Each failure is only logged.
 */
package com.allalin.twixlreader.shared.kits

import android.content.Context

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXFirebaseKit {
    /** Kit Methods  */
    fun performStartupTasks(context: Context) {
        registerAppId(context)
    }

    /** Firebase connectivity  */
    private fun registerAppId(ctx: Context) {
        try {
            // Must run before any FirebaseMessaging.getInstance call, since those calls need the
            // default FirebaseApp.
            FirebaseApp.initializeApp(ctx)
            // Topic sends to news reach this device without the backend having to know its token.
            FirebaseMessaging.getInstance().subscribeToTopic("news")
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            // The fetch is asynchronous. The listener fires later and does not block startup.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(object : OnCompleteListener<String?> {
                    override fun onComplete(task: Task<String?>) {
                        // A failed fetch is dropped silently. Registration then depends on
                        // onNewToken in TWXFirebaseMessagingService.
                        if (!task.isSuccessful) return
                        val token = task.result
                        TWXLogger.info("FIREBASE INSTANCE TOKEN: $token")
                        // onNewToken may register the same token too, so the backend can receive
                        // it twice.
                        if (token != null)
                            RegisterCalls.register(ctx,
                                TWXReaderSettings.applicationId(),
                                token,
                                object : TWXRetroCallback<RegisterModel?>() {
                                    override fun onResponse(
                                        code: Int,
                                        model: RegisterModel?,
                                    ) {
                                        TWXLogger.info("SUCCESSFULLY SEND THE NOTIFICATION TOKEN")
                                    }

                                    override fun onFailure(throwable: Throwable?) {
                                        TWXLogger.info("FAILED TO SEND THE NOTIFICATION TOKEN")
                                    }
                                })
                    }
                })
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }
}
