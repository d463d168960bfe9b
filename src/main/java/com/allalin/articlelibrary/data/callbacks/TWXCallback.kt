/*
 * A single-method interface, so Kotlin lambdas can be passed wherever it is expected.
 */
package com.allalin.articlelibrary.data.callbacks

fun interface TWXCallback {
    /**
     * Called once when an asynchronous operation is done.
     */
    fun callback()
}
