/*
 * Holds the fault table name, its column names, and the create and drop SQL that DbHelper runs.
 * Because _id is INTEGER PRIMARY KEY, it is the rowid: SQLite assigns it on insert, and FaultLogDB
 * orders by it.
 */
package com.seldetia.decorelink.sqlite

object MyDatabaseContract {
    const val TABLE_NAME = "fault"

    const val SQL_CREATE_TABLE =
        "CREATE TABLE $TABLE_NAME (" +
                "_id INTEGER PRIMARY KEY," +
                "${Columns.COLUMN_NAME_USERID} TEXT," +
                "${Columns.COLUMN_NAME_VIN} TEXT," +
                "${Columns.COLUMN_NAME_LOG} TEXT," +
                "${Columns.COLUMN_NAME_BRAND} TEXT," +
                "${Columns.COLUMN_NAME_MODEL} TEXT," +
                "${Columns.COLUMN_NAME_DONE} INTEGER)"

    const val SQL_DELETE_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    object Columns {
        const val COLUMN_NAME_USERID = "userId"
        const val COLUMN_NAME_VIN = "vin"
        const val COLUMN_NAME_LOG = "log"
        const val COLUMN_NAME_BRAND = "brand"
        const val COLUMN_NAME_MODEL = "model"
        /**
         * Holds FaultLogDB.UN_DONE (0) or DONE (1).
         */
        const val COLUMN_NAME_DONE = "done"
    }
}
