/*
 * Enumerates three log categories; each value becomes sendFaultLog's logType argument.
 */
package com.seldetia.decorelink.sqlite.bean

enum class FaultLogType(val value: Int) {
    //关键业务信息
    CRITICAL_BUSINESS_INFO(0x01),
    //DK通讯异常
    DK_COMM_ABNORMAL(0x02),
    //故障处理记录
    FAULT_HANDLER_RECORD(0x03)
}
