package com.allalin.articlelibrary.data.callbacks

interface TWXCallbackCompletion {
    /**
     * A null error means the operation succeeded.
     */
    fun complete(error: String?)
}
