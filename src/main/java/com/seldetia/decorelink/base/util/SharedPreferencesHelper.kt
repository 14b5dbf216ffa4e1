/*
 * Wraps one SharedPreferences file opened in private mode. A single Editor is created at
 * construction and reused by every write. Writes dispatch on the value's runtime type and are
 * committed with apply. Reads pick the getter from the type of the default value, so a key should
 * be read back with a default of the type it was written with.
 */
package com.seldetia.decorelink.base.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.seldetia.decorelink.Constants

class SharedPreferencesHelper(context: Context, FILE_NAME: String?) {

    private val sharedPreferences: SharedPreferences

    private val editor: SharedPreferences.Editor

    companion object {
        @JvmStatic
        fun creatNewHelper(context: Context, FILE_NAME: String?): SharedPreferencesHelper {
            return SharedPreferencesHelper(
                    context, if (TextUtils.isEmpty(FILE_NAME)) {
                Constants.FILE_NAME
            } else {
                FILE_NAME
            }
            )
        }
    }

    init {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    fun put(key: String?, `object`: Any) {
        when (`object`) {
            is String -> {
                editor.putString(key, `object`)
            }
            is Int -> {
                editor.putInt(key, `object`)
            }
            is Boolean -> {
                editor.putBoolean(key, `object`)
            }
            is Float -> {
                editor.putFloat(key, `object`)
            }
            is Long -> {
                editor.putLong(key, `object`)
            }
            else -> {
                // Any other type is stored as its string, so a Double 1.5 becomes "1.5" and must
                // be read back with a String or null default.
                editor.putString(key, `object`.toString())
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background,
        // reporting no result.
        editor.apply()
    }

    fun getSharedPreference(key: String?, defaultObject: Any?): Any? {
        return if (defaultObject is String)
            sharedPreferences.getString(key, defaultObject)
        else if (defaultObject is Int)
            sharedPreferences.getInt(key, defaultObject)
        else if (defaultObject is Boolean)
            sharedPreferences.getBoolean(key, defaultObject)
        else if (defaultObject is Float)
            sharedPreferences.getFloat(key, defaultObject)
        else if (defaultObject is Long)
            sharedPreferences.getLong(key, defaultObject)
        else sharedPreferences.getString(key, null)

    }

    fun remove(key: String?) {
        editor.remove(key)
        editor.apply()
    }

    fun clear() {
        editor.clear()
        editor.apply()
    }

    fun contain(key: String?): Boolean {
        return sharedPreferences.contains(key)
    }

    val all: Map<String, *>
        get() = sharedPreferences.all

}
