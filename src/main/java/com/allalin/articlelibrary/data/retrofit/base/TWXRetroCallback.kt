/*
 * Callback base whose two hooks do nothing until a subclass overrides them.
 */
package com.allalin.articlelibrary.data.retrofit.base

open class TWXRetroCallback<T>
{
    open fun onFailure(t: Throwable?){}
    open fun onResponse(code: Int, value: T?){}
}
