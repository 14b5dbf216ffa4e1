/*
 * Enumerates fault error codes. communicationFaultLog passes each constant's value as the faultID
 * argument of sendFaultLog.
 */
package com.seldetia.decorelink.sqlite.bean

/**
 * Lookups go by value, not ordinal, so reordering the constants leaves the reported codes
 * unchanged. No two constants share a value.
 */
enum class FaultLogErrorID(val value: Int) {
    // 网络请求失败
    NET_REQUEST_ERROR(0x0211),
    // 手机不支持蓝牙功能
    BLUETOOTH_NOT_SUPPORT(0x0E03),
    // 未打开手机蓝牙
    BLUETOOTH_NOT_OPEN(0x0D13),
    // 初始化重试达到最大次数  蓝牙连接尝试达到最大次数
    BLUETOOTH_LISTENER_ERROR(0x0E04),
    // 蓝牙连接失败直接重试/连接失败重试达到最大次数
    BLUETOOTH_CONNECT_ERROR(0x0E02),
    // 蓝牙init失败
    BLUETOOTH_INIT_ERROR(0x0D12),
    // 连接前已断开蓝牙
    BLUETOOTH_DISCONNECT_ERROR(0x0D15),
    // 蓝牙连接超时
    BLUETOOTH_CONNECT_TIMEOUT(0x0D16),
    // 蓝牙连接尝试前蓝牙已关闭
    BLUETOOTH_CLOSED(0x0D17),
    // 连接周期内蓝牙非连接状态忽略本次连接
    BLUETOOTH_IGNORED(0x0D18),
    // 连接时socket为null
    NET_CONNECT_NULL(0x0D23),
    // 连接tcp通道超时
    NET_CONNECT_TIMEOUT(0x0D24),
    // 没有系统读写权限
    NO_SYSTEM_STORAGE_PERMISSION(0x0D32),
    // 同意授权后分享密钥错误
    SHARE_KEY_ERROR(0x020C),
    //密钥控制超时
    KEY_CONTROL_TIMEOUT(0x0222)
}
