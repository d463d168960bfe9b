/*
 * Runs a task against the app database, which may be null.
 */
package com.allalin.articlelibrary.data.room

interface RoomExecutor {
    fun execute(database: TWXDatabase?)
}
