/*
 * Turns each ResultBean from the core into the object the app's listener receives and picks the
 * class by command type. Vehicle state and car reminders get their own subclasses, and every other
 * type gets a plain DLResult. A null message becomes an empty string.
 */
package com.seldetia.decorelink.sdk.jni

import com.seldetia.decorelink.sdk.bean.ResultBean
import com.seldetia.decorelink.sdk.callback.enmu.CmdType
import com.seldetia.decorelink.sdk.callback.info.CarRemindCallBackInfo
import com.seldetia.decorelink.sdk.callback.info.DLResult
import com.seldetia.decorelink.sdk.callback.info.VehicleStateCallBackInfo

/**
 * 解耦结果分发：把核心的结果转成App的回调对象
 */
class JniDistributeBackMsg(private val listener: (DLResult) -> Unit) {

    companion object {
        //DLEngine.init 时创建
        var instance: JniDistributeBackMsg? = null
    }

    fun distribute(bean: ResultBean) {
        val message = bean.msg ?: ""
        listener(
            when (bean.cmdType) {
                CmdType.VEHICLE_STATE ->
                    VehicleStateCallBackInfo(bean.type, bean.result_flag, bean.code, message, bean.value)
                // The two reminder numbers come from the first two bytes of value, so value needs
                // at least two bytes; toInt keeps the sign, so a byte of 0x80 becomes -128.
                CmdType.CAR_REMIND ->
                    CarRemindCallBackInfo(
                        bean.type, bean.result_flag, bean.code,
                        bean.value[0].toInt(), bean.value[1].toInt(), message
                    )
                else -> DLResult(bean.type, bean.result_flag, bean.code, message, bean.value)
            }
        )
    }
}
