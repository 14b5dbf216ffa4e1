/*
 * Keeps one text log file per day under a root directory and appends log lines to it. init must
 * run before offer: it picks or creates today's file and prunes older ones, and until it succeeds
 * offer drops every line. Both the file names and the day boundaries come from yyyyMMdd dates in
 * GMT+8.
 */
package com.seldetia.decorelink.base.util

import android.content.Context
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LogFileUtil private constructor() {

    private var currFile: File? = null

    fun init(context: Context) {

        val todayName = getNameByTime(System.currentTimeMillis())

        val todayTime = getTimeByName(todayName)

        // Once the file is set, calling init again on the same day does nothing.
        if (currFile != null && currFile!!.name == todayName) return

        val path = FileNameUtil.getInstance().getRootDir(context, "deCoreLinkLog")
        println("日志缓存路径：$path")
        val file = File(path)
        if (!file.isDirectory) {
            return
        }

        file.listFiles()?.let {
            it.forEach { temp ->
                if (temp.name == todayName) {
                    currFile = temp
                } else {

                    val fileTime = getTimeByName(temp.name)
                    // Age is measured between the midnight dates decoded from the file names. A
                    // name that fails to parse yields 0, so such a file counts as old and is
                    // deleted.
                    if (todayTime - fileTime >= 259200000 && temp.isFile) {
                        temp.delete()
                    }
                }
            }
        }

        // When no entry matched today's name, a new file is created so that offer has a target.
        if (currFile?.name != todayName) {
            currFile = File("$path$todayName")
            try {
                if (!currFile!!.exists()) {
                    currFile!!.createNewFile()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }


    fun offer(value: String) {
        if (currFile == null) {
            return
        }

        // trimIndent strips common indentation and blank first and last lines. The line is then
        // appended asynchronously, with no callback.
        FileUtil.putWriteFile(currFile!!.absolutePath, "${value.trimIndent()}\n", true, null)

    }

    private fun getTimeByName(fileName: String): Long {
        val name = fileName.replace("log_", "").replace(".txt", "")

        val tz: TimeZone = TimeZone.getTimeZone("GMT+8")
        val sdr = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)

        sdr.setTimeZone(tz)
        val date = try {
            sdr.parse(name)
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }
        return date.time
    }

    private fun getNameByTime(time: Long): String {
        val tz: TimeZone = TimeZone.getTimeZone("GMT+8")
        val sdr = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)

        sdr.setTimeZone(tz)
        return "log_${sdr.format(Date(time))}.txt"
    }

    companion object {
        val instance: LogFileUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LogFileUtil() }
    }
}
