package com.seldetia.decorelink.sqlite

import android.content.ContentValues
import android.content.Context
import com.seldetia.decorelink.sqlite.bean.FaultLogBean

/**
 * Stores fault rows in SQLite and moves them through two states: insert adds rows as UN_DONE,
 * update flips UN_DONE rows to DONE, and delete removes every DONE row. init must run first. Until
 * it does, dbHelper is null and no database is opened; insert, update and delete still return
 * true, and query returns an empty list. Each method is synchronized on this object and closes the
 * database when it ends, so one call cannot close it while another is using it.
 */
object FaultLogDB {
    private var dbHelper: DbHelper? = null
    /**
     * The most rows a single query call returns.
     */
    const val LIMIT = 50

    const val DONE = 1
    const val UN_DONE = 0


    fun init(context: Context){
        dbHelper = DbHelper(context)
    }

    @Synchronized
    fun insert(uLog:FaultLogBean):Boolean{
        val db = dbHelper?.writableDatabase
        var flag = true
        try {
            //插入数据
            val values = ContentValues()
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_USERID, uLog.userId)
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_VIN, uLog.vin)
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_LOG, uLog.log)
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_BRAND, uLog.phoneBrand)
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_MODEL, uLog.phoneModel)
            // done is always written as UN_DONE, whatever uLog.done holds.
            values.put(MyDatabaseContract.Columns.COLUMN_NAME_DONE, UN_DONE)
            db?.insert(MyDatabaseContract.TABLE_NAME, null, values)?.apply {
                // SQLiteDatabase.insert returns -1 on failure, which is reported as false.
                if (this == -1L){
                    flag = false
                }
            }
        } catch (e: Exception) {
            flag = false
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return flag
    }

    @Synchronized
    fun query():List<FaultLogBean>?{
        val db = dbHelper?.readableDatabase
        var result: MutableList<FaultLogBean>?
        try {
            // Both states match, so rows already marked DONE but not yet deleted come back too;
            // rows are returned oldest _id first, at most LIMIT (50) per call.
            val cursor = db?.rawQuery("SELECT * FROM ${MyDatabaseContract.TABLE_NAME} WHERE ${MyDatabaseContract.Columns.COLUMN_NAME_DONE} = ? OR ${MyDatabaseContract.Columns.COLUMN_NAME_DONE} = ? ORDER BY _id LIMIT ?", arrayOf(DONE.toString(),UN_DONE.toString(), LIMIT.toString()))
            result = mutableListOf()
            cursor?.use {
                while (it.moveToNext()){
                    result?.add(
                        FaultLogBean(
                            it.getLong(it.getColumnIndexOrThrow("_id")),
                            it.getString(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_USERID)),
                            it.getString(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_VIN)),
                            it.getString(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_LOG)),
                            it.getString(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_BRAND)),
                            it.getString(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_MODEL)),
                            it.getInt(it.getColumnIndexOrThrow(MyDatabaseContract.Columns.COLUMN_NAME_DONE))
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // null means the query failed, while an empty list means there were no rows.
            result = null
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return result
    }

    @Synchronized
    fun update(list:List<FaultLogBean>):Boolean{
        val db = dbHelper?.writableDatabase
        var flag = true
        try {
            for (bean in list) {
                // Beans already DONE are skipped; the count of changed rows is not checked, so an
                // _id that no longer exists goes unnoticed.
                if (bean.done == UN_DONE){
                    ContentValues().let {
                        it.put(MyDatabaseContract.Columns.COLUMN_NAME_DONE,DONE)
                        db?.update(MyDatabaseContract.TABLE_NAME, it, "_id = ?", arrayOf(bean.id.toString()))
                    }
                }
            }
        } catch (e: Exception) {
            // There is no transaction, so rows updated before the exception stay DONE even though
            // false is returned.
            flag = false
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return flag
    }

    @Synchronized
    fun delete():Boolean{
        val db = dbHelper?.writableDatabase
        var flag = true
        try {
            // Removes every DONE row in one statement, whether or not it appeared in the last
            // query.
            db?.delete(MyDatabaseContract.TABLE_NAME , MyDatabaseContract.Columns.COLUMN_NAME_DONE + " = ?" , arrayOf(DONE.toString()))
        } catch (e: Exception) {
            flag = false
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return flag
    }
}
