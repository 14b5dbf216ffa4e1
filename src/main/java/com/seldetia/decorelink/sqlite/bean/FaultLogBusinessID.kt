package com.seldetia.decorelink.sqlite.bean

/**
 * Codes are sent as the business ID of a fault log, so values must stay stable; 0x15, 0x16 and
 * other gaps are unused here.
 */
enum class FaultLogBusinessID(val value: Int) {
    // 激活密钥
    ACTIVATE_KEY(0x01),
    // 同步密钥
    SYNC_KEY(0x02),
    // 发送密钥
    SHARE_KEY(0x03),
    // 控制密钥
    OPEN_KEY(0x04),
    // 取消密钥
    REVOKE_KEY(0x05),
    // 上传密钥记录
    UPLOAD_KEY_RECORD(0x06),
    // 获取手机型号
    GET_PHONE_MODEL(0x07),
    // 设置个人数据
    SET_PERSONAL_DATA(0x08),
    // RTC数据签名
    RTC_DATA_SIGNATURE(0x09),
    // 设置蓝牙快速连接数据
    SET_BLE_QUICK_CONN_DATA(0x0A),
    // 获取蓝牙快速连接数据
    GET_BLE_QUICK_CONN_DATA(0x0B),
    // 同步密钥信息
    SYNC_KEY_INFO(0x0C),
    // 输入车辆信息
    INPUT_VEHICLE_INFO(0x0D),
    // 绑定用户与车辆
    BIND_USER_VEHICLE(0x0E),
    // 解绑用户与车辆
    UNBIND_USER_VEHICLE(0x0F),
    // 用户中心车主/被授权人共享密钥
    SHARE_KEY_USER_CENTER(0x10),
    // 通知TSP平台下发密钥
    NOTIFY_TSP_PLATFORM(0x11),
    // 更换手机密钥注销
    REVOKE_KEY_CHANGE_PHONE(0x12),
    // 密钥控制
    KEY_CONTROL(0x13),
    // 身份鉴权
    AUTHENTICATION(0x14),
    // 通信故障
    COMMUNICATION_FAILURE(0x17),
    // 密钥管理
    KEY_MANAGEMENT(0x20),
    // 日志管理
    LOG_MANAGEMENT(0x22)
}
