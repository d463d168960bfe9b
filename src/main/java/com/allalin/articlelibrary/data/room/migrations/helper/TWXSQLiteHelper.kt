package com.allalin.articlelibrary.data.room.migrations.helper

import androidx.sqlite.db.SupportSQLiteDatabase

object TWXSQLiteHelper {

    /**
     * Rebuilds [tableName] with [createTableSql], which must create a table of that same name.
     * Rows are copied for every column the old and the new table share, except [removedColumns],
     * whose data is lost; a new column that the old table lacks gets its default.
     */
    @JvmStatic
    fun alterTable(database: SupportSQLiteDatabase, tableName: String, createTableSql: String, removedColumns: Array<String>) {
        val oldTableName = tableName + "_old"
        // Renaming first frees the name for createTableSql, while the old rows wait in the _old
        // copy.
        database.execSQL("ALTER TABLE `$tableName` RENAME TO `$oldTableName`")
        database.execSQL(createTableSql)

        val newColumns = columnNames(database, tableName)
        // The order follows the old table, and the same list serves both INSERT and SELECT, so
        // each value lands in its own column. For example, old columns a,b,c, new columns a,c,d
        // and removed column c copy just `a`.
        val columns = columnNames(database, oldTableName)
            .filter { newColumns.contains(it) && !removedColumns.contains(it) }
            .joinToString(",") { "`$it`" }
        database.execSQL("INSERT INTO `$tableName` ($columns) SELECT $columns FROM `$oldTableName`")
        database.execSQL("DROP TABLE `$oldTableName`")
    }

    private fun columnNames(database: SupportSQLiteDatabase, tableName: String): List<String> {
        val names = ArrayList<String>()
        database.query("PRAGMA table_info(`$tableName`)").use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex))
            }
        }
        return names
    }
}
