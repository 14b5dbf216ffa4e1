package com.seldetia.decorelink.net

import android.util.Log
import com.seldetia.decorelink.base.util.ByteArrayUtil
import com.seldetia.decorelink.base.util.CustomRunnable
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.LogUtil
import com.seldetia.decorelink.base.util.ThreadPoolManager
import com.seldetia.decorelink.net.util.DLRequest
import com.seldetia.decorelink.sdk.callback.enmu.RequestPathType
import com.seldetia.decorelink.sqlite.bean.FaultLogBean
import com.seldetia.decorelink.sqlite.bean.FaultLogErrorID
import com.seldetia.decorelink.sqlite.bean.FaultLogType
import com.seldetia.decorelink.sqlite.bean.FaultLogUtils

/**
 * Routes binary requests to a server path chosen from the request's own bytes.
 */
class NetMainImap {
    private val middlePath = RequestPathType.MIDDLE_PATH
    private val faultLogPath = "/dkserver-log/exceptionLog/upload" //日志发送地址

    /**
     * 发起请求
     * @param bytes ByteArray
     * @param callBack Function2<Int, ByteArray?, Unit>
     */
    fun send(bytes: ByteArray, callBack: (Int, ByteArray?) -> Unit) {
        // Queued on the shared pool so the network call runs off the caller's thread.
        ThreadPoolManager.instance.offerTask(object : CustomRunnable("sendNet") {
            override fun run() {
                gotoNetWork(bytes, callBack)
            }
        })
    }

    /**
     * 网络请求
     * @param bytes ByteArray
     * @param callBack Function2<Int, ByteArray?, Unit>
     */
    private fun gotoNetWork(bytes: ByteArray, callBack: (Int, ByteArray?) -> Unit) {
        val requestPath = getFunction(bytes)
        val path = "${middlePath}${requestPath}"
        // An unrecognised request never reaches the network and is not reported as a fault.
        if (requestPath.isEmpty()) {
            callBack(-1, "未找到对应的请求地址".toByteArray())
            return
        }
        LogUtil.log("发起请求，接口地址：${path}")
        LogUtil.log("请求参数:${HexUtil.toHexString(bytes)}")
        try {
            DLRequest.build()
                .setContentType("application/octet-stream")
                .requestFromStream(path, bytes, object : DLNetCallBack {
                    override fun onSuccess(code: Int, body: ByteArray?) {
                        callBack(code, body)
                        // HTTP error codes still arrive through onSuccess, so the caller gets the
                        // raw code first and a fault report is filed afterwards.
                        if (code in 400..599) {
                            faultNetLog(path)
                        }
                    }

                    override fun onField(code: Int, exception: Exception?) {
                        faultNetLog(path)
                        // Transport failures are flattened to -1; the message bytes may be null.
                        callBack(-1, exception?.message?.toByteArray())
                    }

                })
        } catch (e: Exception) {
            LogUtil.log("发起请求 ERROR e:${e.message}")
            callBack(-1, "请求异常".toByteArray())
            faultNetLog(path)
        }


    }

    /**
     * 接口请求错误后上报故障日志
     * @param path String
     */
    fun faultNetLog(
        path: String,
        errorID: FaultLogErrorID = FaultLogErrorID.NET_REQUEST_ERROR
    ) {
        // Nothing is reported for paths that have no business ID.
        FaultLogUtils.getFaultLogBusinessID(path)?.run {
            FaultLogUtils.sendFaultLog(
                FaultLogType.CRITICAL_BUSINESS_INFO.value,
                this.value,
                errorID.value
            )
        }

    }

    /**
     * 发送故障日志
     * @param list MutableList<FaultLogBean>
     */
    fun sendFaultLog(list: MutableList<FaultLogBean>, callBack: (Int, ByteArray?) -> Unit) {
        // Runs on the caller's thread, unlike send.
        gotoFaultLogNetWork(list, callBack)
    }

    /**
     * 发送故障日志请求
     * @param list MutableList<FaultLogBean>
     * @param callBack Function2<Int, ByteArray?, Unit>
     */
    private fun gotoFaultLogNetWork(
        list: MutableList<FaultLogBean>,
        callBack: (Int, ByteArray?) -> Unit
    ) {
        try {
            // Each log entry becomes one JSON object; other fields of the entry are not sent.
            val maps = list.map {
                hashMapOf(
                    "userId" to it.userId,
                    "vin" to it.vin,
                    "phoneBrand" to it.phoneBrand,
                    "phoneModel" to it.phoneModel,
                    "log" to it.log
                )
            }
            Log.d("fault_log", "请求参数：${maps}")
            DLRequest.build()
                .setContentType("application/json")
                .requestFromJSON(faultLogPath, maps, object : DLNetCallBack {
                    override fun onSuccess(code: Int, body: ByteArray?) {
                        callBack(code, body)
                    }

                    override fun onField(code: Int, exception: Exception?) {
                        callBack(-1, exception?.message?.toByteArray())
                    }

                })
        } catch (e: Exception) {
            LogUtil.log("发起请求 ERROR e:${e.message}")
            callBack(-1, e.message?.toByteArray())
        }


    }

    /**
     * 检查取出BusinessID和Function 前面的地址
     * @param all ByteArray?
     * @return ByteArray?
     */
    private fun splitByte(all: ByteArray?): ByteArray? {
        // Fewer than two bytes can hold no routing header.
        if (all == null || all.size < 2) return null
        // A leading 0x11 with at least three bytes is the routing header: the first three bytes,
        // whose third byte selects the path.
        if (all[0].toInt() == 0x11 && all.size >= 3) {
            return ByteArrayUtil.subBytes(all, 0, 3)
        }
        // Byte 1 is taken as a length; for example [0x05, 0x02, a, b, c] skips four bytes and
        // searches [c] the same way.
        val len = all[1].toInt()
        if (len >= 2 && all.size > len + 2) {
            val surplus = all.size - len - 2
            return splitByte(ByteArrayUtil.subBytes(all, len + 2, surplus))
        }
        // No routing header was found.
        return null
    }


    /**
     * 根据请求字节 找出对应接口
     * @param bytes ByteArray
     * @return String
     */
    private fun getFunction(bytes: ByteArray): String {
        val header = splitByte(bytes)
        if (header == null) {
            LogUtil.log("发起请求 获取接口 ERROR e:参数解析异常")
            return ""
        }
        return try {
            // Byte 2 of the routing header selects the path; a non-null result from splitByte has
            // three bytes.
            RequestPathType.netPath(header[2]) ?: throw IllegalArgumentException("未找到对应的请求地址 ")
        } catch (e: Exception) {
            LogUtil.log(e.message)
            ""
        }

    }
}
