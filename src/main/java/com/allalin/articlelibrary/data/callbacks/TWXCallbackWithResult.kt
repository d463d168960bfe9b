/*
 * Generic callback that delivers a nullable result of type T.
 */
package com.allalin.articlelibrary.data.callbacks

interface TWXCallbackWithResult<T> {
    fun callback(result: T?)
}
