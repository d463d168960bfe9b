/*
 * Pairs a query run against the database with a callback for its result.
 */
package com.allalin.articlelibrary.data.room

interface RoomCallback<T> {
    fun executeQuery(database: TWXDatabase): T?
    fun onResult(result: Any?)
}
