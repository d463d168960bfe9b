/*
 * Receives exceptions raised while a database task runs.
 */
package com.allalin.articlelibrary.data.room

interface RoomExceptionListener {
    fun onDatabaseError(e: Exception?)
}
