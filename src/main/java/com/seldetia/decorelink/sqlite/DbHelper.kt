/*
 * Opens fault.db at version 1 and creates the fault table from MyDatabaseContract on first use.
 */
package com.seldetia.decorelink.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class DbHelper(context:Context):SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME ="fault.db"
    }

    /**
     * 数据库创建
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(MyDatabaseContract.SQL_CREATE_TABLE)
    }

    /**
     * 版本升级
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //删除旧表
        db.execSQL(MyDatabaseContract.SQL_DELETE_TABLE)

        //创建新表
        onCreate(db)
    }

    /**
     * 版本降级
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version change in either direction drops the table and recreates it, so every stored
        // fault row is lost.
        onUpgrade(db, oldVersion, newVersion)
    }
}
