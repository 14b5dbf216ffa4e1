package com.seldetia.decorelink.base.util

import android.content.Context
import java.io.File

class FileNameUtil private constructor() {

    /**
     * The folder dir under the app's files folder, created when missing; the path ends with a
     * separator.
     */
    fun getRootDir(context: Context, dir: String): String {
        val folder = File(context.filesDir, dir)
        // Returns false when the folder already exists, so the result is not checked.
        folder.mkdirs()
        return folder.absolutePath + File.separator
    }

    companion object {
        private val single by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileNameUtil() }

        @JvmStatic
        fun getInstance(): FileNameUtil = single
    }
}
