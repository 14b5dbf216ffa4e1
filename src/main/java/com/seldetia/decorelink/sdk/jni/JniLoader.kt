/*
 * A singleton bridge between Kotlin and the native DecoreLink library: the external functions call
 * into native code, and the plain methods (soBack, logToJava, write, send, setFaultLogInfo) are
 * the jni -> java side. The host wires in two lambdas. writeBleData carries outgoing BLE bytes.
 * callNet carries network requests, and its reply goes back to native code through
 * callNetCallbackFunc. Incoming BLE bytes enter through callParseBleBack. Native results become a
 * ResultBean in soBack and are handed to JniDistributeBackMsg.
 */
package com.seldetia.decorelink.sdk.jni

import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.LogFileUtil
import com.seldetia.decorelink.base.util.LogUtil
import com.seldetia.decorelink.sdk.bean.ResultBean
import com.seldetia.decorelink.sqlite.FaultLog

/**
 * jni -> java
 */
/**
 * 解耦算法回调
 */
class JniLoader private constructor() {
    companion object {
        /**
         * Created lazily, once, under a lock; every caller shares this instance and therefore the
         * two lambda fields set on it.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JniLoader() }

        init {
            // Runs once when the class is initialized, so the library is loaded before any
            // external function here can be called; if it cannot be found, UnsatisfiedLinkError is
            // thrown at that point.
            System.loadLibrary("DecoreLink")
        }
    }

    /**
     * The host sets this to the function that puts bytes on the BLE link; while it is null, write
     * silently drops the data.
     */
    var writeBleData: ((datas: ByteArray?) -> Unit)? = null

    /**
     * 返回解耦结果
     */
    fun soBack(CMD: Int, result_flag: Int, code: Int, msg: ByteArray?, value: ByteArray?) {
        // msg is decoded as UTF-8 once; the same text goes into the bean and, when result_flag is
        // -1, into the log.
        val message: String? = msg?.toString(Charsets.UTF_8)
        // A null value becomes an empty array, so receivers never see a null payload; the bean@
        // label lets the nested apply below pass this bean rather than the distributor.
        ResultBean(CMD, result_flag, code, message, value ?: byteArrayOf()).apply bean@{
            if (result_flag == -1) {
                LogUtil.log("soBack_msg:" + message)
            } else msg?.apply {
                if (msg.isNotEmpty()) {
                    LogUtil.log("soBack_msg:" + HexUtil.toHexString(msg))
                }
            }
            // If there is no distributor instance, the result is dropped after logging.
            JniDistributeBackMsg.instance?.apply {
                distribute(this@bean)
            }
        }
    }

    /**
     * isJni:1 jni log ---> 输出到logCat
     * 其他 ---> log文件
     */
    fun logToJava(isJni: Int, value: ByteArray?) {
        // Nothing happens unless debug logging is on; when it is, value must not be null or the !!
        // throws NullPointerException.
        if (LogUtil.debugLog) {
            if (isJni == 1) {
                LogUtil.log(value!!.toString(Charsets.UTF_8))
            } else {
                LogFileUtil.instance.offer(value!!.toString(Charsets.UTF_8))
            }
        }
    }

    fun write(datas: ByteArray?) {
        writeBleData?.invoke(datas)
    }

    /**
     * 解析蓝牙数据回调
     * @param bytes ByteArray?
     */
    fun callParseBleBack(bytes: ByteArray?) {
        // Hands the raw BLE bytes straight to the native parser, with no checks on this side.
        bleCallSo(bytes)
    }

    /**
     * The host sets this to a transport that sends requestData and later calls onResponse with a
     * status code and the response bytes; while it is null, send does nothing and no reply reaches
     * native code.
     */
    var callNet: (
        (requestData: ByteArray,
         onResponse: (code: Int, bytes: ByteArray?) -> Unit
        ) -> Unit)? = null
    /**
     * 发送cc请求
     * @param requestData ByteArray
     */
    fun send(requestData: ByteArray) {
        // The byte at index 2 of the request is passed back as the command, so requestData needs
        // at least 3 bytes; length is the response size or 0 when bytes is null, e.g. a 12-byte
        // reply gives 12.
        callNet?.invoke(requestData) { code, bytes ->
            callNetCallbackFunc(
                requestData[2],
                bytes,
                code,
                bytes?.size ?: 0
            )
        }
    }

    /**
     * The core hands a fault record here; it is stored through FaultLog.
     */
    fun setFaultLogInfo(msg: ByteArray, userId: String?, vin: String?) {
        // Only forwards; FaultLog trims the VIN, builds the hex text and inserts the row in the
        // background.
        FaultLog.setULogInfo(msg, userId, vin)
    }

    // 以下是jni接口
    external fun ApiInitDeviceEnv(
        imei: String?,
        brand: String?,
        model: String?,
        path: String?
    ): Int

    external fun ApiLogin(phone: String?, pwd: String?)

    /**
     * The empty-token default applies only to Kotlin callers.
     */
    external fun ApiUserSet(phone: String?, token: String = "")

    /**
     * 注册
     */
    external fun ApiUserRegister(phone: String?, pwd: String?)

    /**
     * 自动拉取密钥
     */
    external fun ApiSyncKey()

    /**
     * 密钥申请
     */
    external fun ApiKeyToOpen(vin: String?)

    //分享同步密钥，分享者发送分享包
    // param    p                account
    //            startTime        开始时间
    //            endTime          结束时间
    //            shareId          接收方userID，即接收分享者的账号ID
    //            vin              需要分享的文件的VIN
    //            keyid            需要分享的文件ESN
    //            shareImei        分享者分享包的IMEI
    external fun ApiSharedKey(
        p: ByteArray?, startTime: String?,
        endTime: String?, shareId: String?,
        vin: String?, keyid: String?, shareImei: String?
    )

    //删除密钥
    //keyid         需要删除分享包的密钥ID
    external fun ApiRevokeKey(keyid: String?)

    //控制策略
    external fun ApiControlCar(op: Int, p1: Int)


    // 设置个人属性
    external fun ApiPersionalInfoSet(op: Int, keyid: String?)

    // 设备激活
    // 不传参
    external fun ApiActivationDevice()

    // 获取当前账号本地有效密钥
    external fun ApiNowKrDataSelect(keyid: String?):Int

    /**
     * 查询本地存储的ICCE标定数据文件中，指定VIN是否存在
     */
    external fun ApiCalibrationDataIsExist(vin: String?)

    /**
     * 收到蓝牙信号源
     * @param datas ByteArray? 电子锁接收数据
     */
    private external fun bleCallSo(datas: ByteArray?)

    external fun ApiSetBleState(state: Int)

    external fun ApiUpdateBleLog(code: Int)

    external fun ApiBleWillDisconnect()

    external fun ApiCalibrationConfig(op: Int)

    external fun ApiCalibrationHandle(code: Int)

    external fun ApiSelfCalibrationLevel(level: Int)

    external fun ApiSyncKeyOtherPlatform()

    /**
     * 车控超时的日志上传函数
     */
    external fun ApiCarControllTimeoutLog(cmd: Int, op: Int)

    //解耦SO库自标定数据解码结果写入
    external fun ApiCalibrationDataSelfWrite(
        caliData: ByteArray?,
        length: Int
    ): Int

    /**
     * 解耦SO库自标定数据读取
     */
    external fun ApiCalibrationDataSelfRead(): Int

    external fun getSoFileVersion(): Float

    /**
     * fault log record message from kr core
     *
     * logType       模块类型，是业务模块 or 服务模块
     *
     * businessID    对应业务模块->业务方向，对应服务模块->错误模块
     *
     * faultID       错误码
     */
    external fun apiICCEFaultLog(
        logType: Int,
        businessID: Int,
        faultID: Int,
        logContent: ByteArray
    )

    /**
     * 写入特征机器信息
     * @param caliData ByteArray
     * @param length Int
     */
    external fun ApiCharacteristicDataWrite(caliData: ByteArray?, length: Int): Int

    /**
     * 读取特征机器信息
     */
    external fun ApiCharacteristicDataRead(): Int

    /**
     * 网络请求结果回传给解耦SO库
     */
    private external fun callNetCallbackFunc(
        cmd: Byte,
        requestData: ByteArray?,
        code: Int,
        length: Int
    )

    fun getSoVersion(): Float {
        // Plain wrapper around the external getSoFileVersion.
        return getSoFileVersion()
    }
}
