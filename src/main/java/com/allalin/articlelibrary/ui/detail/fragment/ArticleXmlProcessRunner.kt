/*
 * Runs an article XML task's call in the caller's coroutine context, then loads the article and
 * publication on the main dispatcher only when the call returned true.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runArticleXmlProcessTask(task: TWXArticleXmlProcessTask) {
    try {
        val success = task.call()
        withContext(Dispatchers.Main) {
            // This inner try logs a failed load here, so the outer catch only sees failures from
            // the call itself.
            try {
                if (success) {
                    // Load the article and publication once the task succeeded
                    task.loadArticleAndPublication()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
