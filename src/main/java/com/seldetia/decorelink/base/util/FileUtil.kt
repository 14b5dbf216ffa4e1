/*
 * Blocking helpers that write text as UTF-8 (directly or through a queued task), read it back line
 * by line, and delete single files or whole directory trees. Results are reported through optional
 * callbacks, and the delete methods also return them. Exceptions are printed rather than thrown,
 * so a caller learns of a failure only through a false result.
 */
package com.seldetia.decorelink.base.util

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    /**
     * Wraps writeFile in a CustomRunnable and hands it to ThreadPoolManager.instance.offerTask
     * instead of calling it directly, so the caller gets the outcome only through callBack.
     */
    fun putWriteFile(path: String, value: String?, isAppend: Boolean, callBack: ((Boolean) -> Unit)?) {
        ThreadPoolManager.instance.offerTask(object : CustomRunnable("putWriteFile") {
            override fun run() {
                writeFile(path, value, isAppend, callBack)
            }
        })
    }

    /**
     * Any existing file is truncated unless isAppend is true. The callback reports true once the
     * text is flushed to the file, so a failure while writing it out reports false.
     */
    private fun writeFile(path: String, value: String?, isAppend: Boolean, callBack: ((Boolean) -> Unit)?) {
        var out: BufferedWriter? = null
        try {
            out = FileOutputStream(File(path), isAppend).bufferedWriter(charset = Charsets.UTF_8)
            out.write(value)
            out.flush()
            callBack?.invoke(true)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            callBack?.invoke(false)
        } catch (e: IOException) {
            e.printStackTrace()
            callBack?.invoke(false)
        } finally {
            // Close failures are only printed; by then the callback has already reported its
            // result.
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Deletes children depth first and stops at the first file or subdirectory that cannot be
     * removed, then deletes the directory itself. Because callBack is passed into every nested
     * call, it can fire once per directory level: a tree with one subfolder reports true twice on
     * success. A missing path or a plain file reports false.
     */
    fun deleteDirectory(path: String, callBack: ((Boolean) -> Unit)?): Boolean {
        var dir = path
        if (!dir.endsWith(File.separator)) dir += File.separator
        val dirFile = File(dir)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            callBack?.invoke(false)
            return false
        }
        var flag = true
        // listFiles returns null on an I/O error, and that case is treated like an empty
        // directory, so deleting the directory itself is still attempted.
        val files: Array<File>? = dirFile.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file.isFile) {
                    flag = deleteFile(file.absolutePath)
                    if (!flag) break
                } else if (file.isDirectory) {
                    flag = deleteDirectory(file.absolutePath, callBack)
                    if (!flag) break
                }
            }
        }
        if (!flag) {
            callBack?.invoke(false)
            return false
        }

        return if (dirFile.delete()) {
            callBack?.invoke(true)
            true
        } else {
            callBack?.invoke(false)
            false
        }
    }

    @JvmOverloads
    fun deleteFile(fileName: String, callBack: ((Boolean) -> Unit)? = null): Boolean {
        val file = File(fileName)
        return if (file.exists() && file.isFile) {
            if (file.delete()) {
                callBack?.invoke(true)
                true
            } else {
                callBack?.invoke(false)
                false
            }
        } else {
            callBack?.invoke(false)
            false
        }
    }

    /**
     * Runs on the calling thread. Lines are joined with no separator, so a file holding "a", a
     * line break and "b" yields "ab". Any exception, including a missing file or a null path
     * rejected by File, reports (false, "").
     */
    fun readFile(path: String?, callBack: ((Boolean, String) -> Unit)?) {
        var reader: BufferedReader? = null
        val sb: StringBuilder = StringBuilder()
        try {
            reader = FileInputStream(File(path)).bufferedReader(charset = Charsets.UTF_8)
            var tempString: String?
            while (reader.readLine().also { tempString = it } != null) {
                sb.append(tempString)
            }
            callBack?.invoke(true, sb.toString())
        } catch (e: Exception) {
            callBack?.invoke(false, "")
            e.printStackTrace()
        } finally {
            reader?.close()
        }
    }
}
