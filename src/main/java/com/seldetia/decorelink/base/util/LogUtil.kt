/*
 * Routes log messages to logcat and to the daily log file, but only after debugLog has been set to
 * true on the shared instance.
 */
package com.seldetia.decorelink.base.util

import android.util.Log
import java.util.Locale

class LogUtil {

    var showLog = false

    companion object {
        //日志输出tag前缀
        private const val TAG = "dLink-"

        var ModelTag: String = "Log: "
        private val instance: LogUtil by lazy {
            LogUtil()
        }

        var debugLog: Boolean
            get() = instance.showLog
            set(value) {
                instance.showLog = value
            }

        /**
         * 日志输出，输出到logcat和日志文件中
         */
        @JvmStatic
        fun log(value: String?, type: Int = Log.INFO) {
            instance.setLog(value, type)
        }
    }

    fun setLog(value: String?, type: Int) {
        if (!showLog) return
        val tag = getLogInfo() + ModelTag
        Log.println(type, tag, value ?: "")
        // The file line carries the timestamp, the dLink- prefix and ModelTag, while the logcat
        // tag has only the timestamp and ModelTag.
        LogFileUtil.instance.offer(getLogInfo() + "$TAG$ModelTag$value")
    }

    private fun getLogInfo(): String {
        return String.format(Locale.getDefault(), "%s ", TimeUtils.getLogTime())
    }
}
