/*
 * Holds the one SDK engine and wires its parts together in init. init points BluetoothUtils at the
 * application context, opens the fault log database and the log file, sets the server address, and
 * installs the result distributor around the app's listener. It then creates the BLE and network
 * objects and gives the core two routes: one writes bytes to the car, the other posts requests to
 * the server. Every BLE notification goes back to the core for parsing. init must run before ble
 * is read, because ble is lateinit, and the other methods only forward to the core.
 */
package com.seldetia.decorelink

import android.content.Context
import com.seldetia.decorelink.base.util.BluetoothUtils
import com.seldetia.decorelink.base.util.FileNameUtil
import com.seldetia.decorelink.base.util.LogFileUtil
import com.seldetia.decorelink.base.util.SystemUtils
import com.seldetia.decorelink.ble.interfaces.BleChangeStatus
import com.seldetia.decorelink.net.NetMainImap
import com.seldetia.decorelink.net.util.DLRequest
import com.seldetia.decorelink.sdk.callback.info.DLResult
import com.seldetia.decorelink.sdk.jni.JniDistributeBackMsg
import com.seldetia.decorelink.sdk.jni.JniLoader
import com.seldetia.decorelink.sqlite.FaultLogDB
import java.util.UUID

/**
 * SDK入口：创建并连接蓝牙、网络、解耦核心、故障日志库和日志文件
 */
class DLEngine private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DLEngine() }
    }

    lateinit var ble: DLBleMainImap
        private set

    /**
     * 0 已连接, 1 已断开, 2 系统蓝牙关闭, 3 系统蓝牙打开; every change is passed to the core.
     */
    var bleState: Int = 1
        set(value) {
            field = value
            JniLoader.instance.ApiSetBleState(value)
        }

    fun init(context: Context, serverUrl: String, listener: (DLResult) -> Unit) {
        BluetoothUtils.context = context.applicationContext
        FaultLogDB.init(context)
        LogFileUtil.instance.init(context)
        DLRequest.serverUrl = serverUrl
        JniDistributeBackMsg.instance = JniDistributeBackMsg(listener)

        ble = DLBleMainImap()
        val net = NetMainImap()
        // Both routes are set before ApiInitDeviceEnv below, so the core has its BLE and network
        // paths from the moment it is initialised.
        JniLoader.instance.writeBleData = { ble.writeData(it) }
        JniLoader.instance.callNet = { requestData, onResponse -> net.send(requestData, onResponse) }
        //车辆数据交给解耦核心
        ble.addSdkNotifyData(object : BleChangeStatus {
            override fun notifyData(character: UUID?, value: ByteArray?) {
                JniLoader.instance.callParseBleBack(value)
            }
        })

        JniLoader.instance.ApiInitDeviceEnv(
            SystemUtils.getFinalImei(context),
            SystemUtils.brand,
            SystemUtils.model,
            FileNameUtil.getInstance().getRootDir(context, "deCoreLinkLog")
        )
    }

    fun updateBleLog(code: Int) {
        JniLoader.instance.ApiUpdateBleLog(code)
    }

    fun bleWillDisconnect() {
        JniLoader.instance.ApiBleWillDisconnect()
    }
}
