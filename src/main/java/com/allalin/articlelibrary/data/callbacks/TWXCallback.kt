package com.allalin.articlelibrary.data.callbacks

interface TWXCallback {
    /**
     * Called once when an asynchronous operation is done.
     */
    fun callback()
}
