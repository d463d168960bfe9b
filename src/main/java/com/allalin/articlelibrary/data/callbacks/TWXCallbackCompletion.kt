/*
 * Callback that reports completion, with a nullable error message.
 */
package com.allalin.articlelibrary.data.callbacks

fun interface TWXCallbackCompletion {
    fun complete(error: String?)
}
