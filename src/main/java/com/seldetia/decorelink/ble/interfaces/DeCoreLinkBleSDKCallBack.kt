/*
 * Declares the Bluetooth operations the SDK exposes: scanning, connecting and disconnecting,
 * advertising, writing bytes, checking connection and advertising status, and registering
 * listeners. Scan results arrive through BleScanResult, connection and bond outcomes through
 * BleCallBack, adapter on/off through BleStateCallBack, and incoming data through BleChangeStatus.
 * Only the data listener has a matching remove method.
 */
package com.seldetia.decorelink.ble.interfaces

import com.seldetia.decorelink.base.bean.ScanDevice

interface DeCoreLinkBleSDKCallBack {
    /**
     * 扫描
     *
     */
    fun scan(bleScanResult: BleScanResult)

    /**
     * 停止扫描
     */
    fun stopScan()

    /**
     * 连接
     */
    fun connectBle(connDevice: ScanDevice?, response: BleCallBack?)

    /**
     * 主动断开蓝牙
     */
    fun disConnectBle(callBack: BleCallBack?)

    /**
     * 开启广播
     *
     * @param timeoutMillis 广播时长，单位为毫秒
     */
    fun startAdv(timeoutMillis: Int, callBack: ((state: Boolean, msg: String) -> Unit)?)

    /**
     * 关闭广播
     *
     */
    fun closeAdv()

    /**
     * 写入数据
     */
    fun writeData(datas: ByteArray?)

    /**
     * 判断是否已经建立蓝牙连接
     * @return true/false
     */
    fun isConnectBleStatus(): Boolean

    fun advStatus(): Boolean

    /**
     * 添加连接蓝牙状态监听
     */
    fun addConnStatusCallBack(callBack: BleCallBack?)

    /**
     * 添加蓝牙打开关闭监听
     */
    fun addBleStateCallBack(callBack: BleStateCallBack?)

    /**
     * add bond status listener
     */
    fun addBondStatusCallBack(callBack: BleCallBack?)

    /**
     * 添加数据返回监听
     */
    fun addSdkNotifyData(valueChange: BleChangeStatus)

    /**
     * 移除数据返回监听
     */
    fun removeSdkNotifyData(valueChange: BleChangeStatus)
}
