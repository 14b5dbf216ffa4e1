package com.seldetia.decorelink.sdk.callback.enmu

/**
 * Server requests from the core: [0x11, n, cmd, ...], where cmd (byte 2) picks the path. path is
 * the whole path that NetMainImap posts to; netPath gives the part after its middle path.
 */
enum class RequestPathType(val cmd: Byte, private val action: String) {
    //密钥申请
    NET_CMD_KEY_OPEN(0x01, "/key/open"),
    //分享密钥
    NET_CMD_KEY_SHARED(0x02, "/key/share"),
    //同步密钥
    NET_CMD_KEY_UPDATE(0x03, "/key/update"),
    //激活：请求服务端公钥
    NET_CMD_REQ_SVR_ECC_PUBLIC(0x04, "/activate/serverPublic"),
    //激活：发送车辆公钥及蓝牙编号
    NET_CMD_SEND_VEHICLE_PUBLIC_AND_BLENO(0x05, "/activate/vehiclePublic"),
    //激活：发送激活条件
    NET_CMD_SEND_S_ACTIVITE_AND_CONDITION(0x06, "/activate/condition"),
    //激活：上传激活标志
    NET_CMD_SEND_ACTIVITE_FLAG_UPLOAD(0x07, "/activate/flagUpload"),
    //上传密钥记录
    NET_CMD_KEY_LOG_UPLOAD(0x08, "/key/logUpload"),
    //删除密钥
    NET_CMD_KEY_REVOKE(0x09, "/key/revoke"),
    //上传个人设置
    NET_CMD_PERSONAL_INFO_UPLOAD(0x0A, "/personal/upload"),
    //查询标定数据
    NET_CMD_CALIBRATION_DATA_IS_EXIST(0x0B, "/calibration/isExist");

    val path: String
        get() = "$MIDDLE_PATH$action"

    companion object {
        // What NetMainImap puts before netPath.
        const val MIDDLE_PATH = "/dkserver-icce/dkm/app"

        /**
         * null for a cmd with no entry; callers must handle that case.
         */
        fun netPath(cmd: Byte): String? = entries.firstOrNull { it.cmd == cmd }?.action
    }
}
