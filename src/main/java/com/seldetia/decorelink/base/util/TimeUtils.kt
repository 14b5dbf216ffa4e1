/*
 * Formats and parses times with SimpleDateFormat, always in the fixed GMT+8 zone rather than the
 * device zone. Each method builds a fresh formatter through getSimpleDateFormat, so no formatter
 * is shared between calls or threads.
 */
package com.seldetia.decorelink.base.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.TimeZone

object TimeUtils{
    private fun getTime(date: Date): String {
        val format = getSimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * @return：对的日志文件时间
     */
    fun times(timeStamp: Long): String {
        // The value runs from 0 to 98. It holds no pattern letters, so the formatter copies it as
        // literal text after the seconds field, and two names made in the same second usually
        // still differ.
        val rand = Random().nextInt(99)
        //暂时用的是东八区，也就是北京时间
        val sdf = getSimpleDateFormat("yyyy_MM_dd_HH_mm_ss_" + rand)
        return "bluetooth_" + sdf.format(Date(timeStamp))
    }

    private fun getSimpleDateFormat(pattern: String?): SimpleDateFormat {
        val tz = TimeZone.getTimeZone("GMT+8")
        val sdr = SimpleDateFormat(pattern)
        sdr.timeZone = tz
        return sdr
    }

    fun getTime(timeStamp: Long): String {
        val sdr = getSimpleDateFormat("yyyy年MM月dd日 HH:mm")
        return sdr.format(Date(timeStamp))
    }

    /**
     * 根据秒时间戳，转化为yyyy年MM月dd日 HH:mm格式时间字符串
     */
    fun getTimeBySS(timeStamp: Long): String {
        return getTimeBySS("" + timeStamp)
    }

    /**
     * 根据秒时间戳字符串，转化为yyyy年MM月dd日 HH:mm格式时间字符串
     */
    private fun getTimeBySS(timeStamp: String): String {
        val sdr = getSimpleDateFormat("yyyy年MM月dd日 HH:mm")
        // Appending three zeros turns seconds into milliseconds, so 1 becomes 1000. An input of 0
        // gives 0, and the method then returns "--" instead of a formatted time.
        val tims = (timeStamp + "000").toLong()

        if (tims == 0L) {
            return "--"
        }
        LogUtil.log("HelloJni1 val_from>>" + timeStamp + "  val_to>>" + sdr.format(Date(tims)))
        return sdr.format(Date(tims))

    }

    fun getTime(timeStamp: Long, pattern: String?): String {
        val format = getSimpleDateFormat(pattern)
        return format.format(Date(timeStamp))
    }

    /**
     * Parses time with pattern and reformats it with pattern2. If parsing fails, the original
     * string is returned unchanged.
     */
    fun getTimeRalue(time: String, pattern: String?, pattern2: String?): String {
        val sdf = getSimpleDateFormat(pattern)
        try {
            val d = sdf.parse(time)
            val sdfother = getSimpleDateFormat(pattern2)
            return sdfother.format(d)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return time
    }

    /**
     * Returns epoch milliseconds for time read as GMT+8, or 0 when time does not match pattern.
     */
    fun getTimeLong(time: String, pattern: String?): Long {
        val sdf = getSimpleDateFormat(pattern)
        try {
            return sdf.parse(time)!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    fun getPubTime(timeStamp: Long): String {
        val format = getSimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(Date(timeStamp))
    }

    fun getLogTime(): String {
        val format = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        return format.format(Date(System.currentTimeMillis()))
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("getLogTime:" + getLogTime())
    }
}
