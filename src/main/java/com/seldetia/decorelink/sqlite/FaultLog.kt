/*
 * Turns one raw fault record into a FaultLogBean and inserts it on a worker thread, so the caller
 * returns before the write finishes. Brand and model come from Build, and a null user id is stored
 * as an empty string.
 */
package com.seldetia.decorelink.sqlite

import android.os.Build
import android.util.Log
import com.seldetia.decorelink.base.util.CustomRunnable
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.ThreadPoolManager
import com.seldetia.decorelink.sqlite.bean.FaultLogBean
import java.util.Locale

/**
 * 错误日志 插入本地数据
 */
object FaultLog {

    @JvmStatic
    fun setULogInfo(msg: ByteArray, userId: String?, vin: String?) {
        Log.d("fault_log", "写入faultLog ->vin:" + vin+" -- "+HexUtil.toHexString(msg))
        // A null or empty VIN is stored as ""; any other VIN keeps only its first 17 characters,
        // so a shorter one makes substring throw StringIndexOutOfBoundsException.
        val rVin = if (vin.isNullOrEmpty()) "" else vin.substring(0, 17)

        val uLog = FaultLogBean(
            userId = userId?:"",
            vin = rVin,
            log = HexUtil.toHexString(msg).let {
                // Payloads of 9 bytes or fewer leave the log empty. For longer ones, hex
                // characters 10 to 17 (bytes 5 to 8) are upper-cased and the rest is kept as it
                // is.
                StringBuffer().let { strSub ->
                    if (it.length > 18) {
                        strSub.append(it.substring(0, 10))
                        // 第10~18位转为大写
                        strSub.append(it.substring(10, 18).uppercase(Locale.ROOT))
                        strSub.append(it.substring(18, it.length))
                    }
                    strSub.toString()
                }
            },
            phoneBrand = Build.BRAND,
            phoneModel = Build.MODEL,
            done = FaultLogDB.UN_DONE
        )
        // The insert result is only logged; a failed write is neither retried nor reported back.
        ThreadPoolManager.instance.offerTask(object : CustomRunnable("fault_log") {
            override fun run() {
                FaultLogDB.insert(uLog).apply {
                    Log.d("fault_log", "写入faultLog ${if (this) "success" else "fail"}")
                }
            }
        })
    }
}
