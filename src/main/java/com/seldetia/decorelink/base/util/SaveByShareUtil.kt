/*
 * Opens the SDK's preferences file, named by Constants.FILE_NAME, as a SharedPreferencesHelper.
 */
package com.seldetia.decorelink.base.util

import android.content.Context
import com.seldetia.decorelink.Constants

object SaveByShareUtil {
    fun getSaveHelper(context: Context): SharedPreferencesHelper =
        SharedPreferencesHelper(context, Constants.FILE_NAME)
}
