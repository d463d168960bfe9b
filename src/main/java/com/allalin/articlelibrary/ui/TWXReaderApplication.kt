/*
 * Provides the application object, which tracks whether the app has gone to the background with a
 * one-shot timer. startActivityTransitionTimer schedules a task that sets isWasInBackground and
 * runs the callback after 2000 ms, and stopActivityTransitionTimer cancels it and clears the flag.
 * If stop follows start within 2000 ms, the flag stays false. On shutdown it releases the image
 * handler and the database, and it refuses to register lifecycle callbacks from classes under
 * com.google.android.gms.measurement.
 */
package com.allalin.articlelibrary.ui

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.pdflibrary.handler.TWXPicassoHandler

import java.util.Timer
import java.util.TimerTask

class TWXReaderApplication: MultiDexApplication() {

    /**
     * This starts as true, so until stopActivityTransitionTimer first runs, the app counts as
     * having been in the background.
     */
    var isWasInBackground = true
        private set
    private var mActivityTransitionTimer: Timer? = null
    private var mActivityTransitionTimerTask: TimerTask? = null

    fun startActivityTransitionTimer(callback: TWXCallback?) {
        mActivityTransitionTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own background thread, so the callback is not on
                // the main thread.
                isWasInBackground = true
                callback?.callback()
            }
        }
        mActivityTransitionTimerTask = timerTask

        mActivityTransitionTimer?.schedule(timerTask, CHECK_DELAY.toLong())
    }

    fun stopActivityTransitionTimer() {
        mActivityTransitionTimerTask?.cancel()
        mActivityTransitionTimer?.cancel()
        isWasInBackground = false
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onTerminate() {
        super.onTerminate()
        TWXPicassoHandler.getInstance(this)!!.destroyLast()
        TWXDatabaseHelper.closeDatabase()

        TWXTasks.performShutdownTasks(this)

    }

    // Lifecycle callbacks from Google measurement classes are not registered.
    override fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        val callbackClassName = callback.javaClass.name
        // The check matches on the fully qualified class name prefix, so any callback class in
        // that package or its subpackages is silently dropped.
        if (callbackClassName.startsWith("com.google.android.gms.measurement.")) {
            return
        }
        super.registerActivityLifecycleCallbacks(callback)
    }

    companion object {
        /**
         * The delay is in milliseconds.
         */
        private const val CHECK_DELAY: Int = 2000
    }

}
