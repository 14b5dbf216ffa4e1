/*
 * Starts and stops BLE advertising through a BluetoothPeripheralManager and reports the outcome to
 * one lambda. startAdv stores the lambda, renames the local adapter, builds the settings and both
 * packets, and then asks the manager to advertise. The manager's callbacks set isOpen and call the
 * lambda with true on start, or with false on failure or stop. The manager is built when the
 * object is constructed, so BluetoothUtils.bluetoothManager must already be non-null at that
 * point.
 */
package com.seldetia.decorelink.ble.library

import android.annotation.SuppressLint
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid

import com.seldetia.decorelink.serviceUUID
import com.seldetia.decorelink.base.util.BluetoothUtils
import com.seldetia.decorelink.base.util.LogUtil
import com.seldetia.decorelink.ble.blessed.AdvertiseError
import com.seldetia.decorelink.ble.blessed.BluetoothPeripheralManager
import com.seldetia.decorelink.ble.blessed.BluetoothPeripheralManagerCallback

class BleAdvUtil {
    /**
     * Only one listener is kept. Each startAdv call replaces it, so a later stop or failure event
     * goes to the newest lambda.
     */
    var callBack: ((state: Boolean, msg: String) -> Unit)? = null
    var isOpen = false

    private var peripheralManagerCallBack: BluetoothPeripheralManagerCallback = object : BluetoothPeripheralManagerCallback() {

        override fun onAdvertisingStarted(settingsInEffect: AdvertiseSettings) {
            super.onAdvertisingStarted(settingsInEffect)
            isOpen = true
            callBack?.invoke(true, "开启广播成功")
        }

        override fun onAdvertiseFailure(advertiseError: AdvertiseError) {
            super.onAdvertiseFailure(advertiseError)
            isOpen = false
            callBack?.invoke(false, "广播开启失败，原因${advertiseError.name}")
        }

        override fun onAdvertisingStopped() {
            super.onAdvertisingStopped()
            isOpen = false
            callBack?.invoke(false, "广播已关闭")
        }
    }

    /**
     * This property must come after peripheralManagerCallBack, because Kotlin runs property
     * initializers in order. The !! throws NullPointerException during construction if
     * bluetoothManager is null.
     */
    var peripheralManager: BluetoothPeripheralManager? = BluetoothPeripheralManager(
        BluetoothUtils.context,
        BluetoothUtils.bluetoothManager!!,
        peripheralManagerCallBack
    )

    /**
     * 开启广播
     *
     * @param timeoutMillis 广播时长，单位为毫秒
     */
    @SuppressLint("MissingPermission")
    fun startAdv(
        advertiseMode: Int,
        txPowerLevel: Int,
        isConnectable: Boolean,
        timeoutMillis: Int,
        callBack: ((state: Boolean, msg: String) -> Unit)?
    ) {
        this.callBack = callBack
// 开启广播
        BluetoothUtils.bluetoothAdapter//获取系统蓝牙适配器
            ?.setName("DL-Android")//更换蓝牙广播设备名
        // The timeout must be between 0 (no limit) and 180000 ms. Values outside that range make
        // AdvertiseSettings throw IllegalArgumentException here, which is outside the try below.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(advertiseMode) //广播模式
            .setTxPowerLevel(txPowerLevel) //广播发射功率
            .setConnectable(isConnectable) //设置是否可连接
            .setTimeout(timeoutMillis)
            .build()
        val data = AdvertiseData.Builder()
            .setIncludeDeviceName(true)
            .setIncludeTxPowerLevel(true)
            .build()
        // The service UUID goes in the scan response, which leaves the primary packet for the
        // device name and TX power level.
        val scanResponse = AdvertiseData.Builder()
            .setIncludeTxPowerLevel(false) //不包含发射功率
            .setIncludeDeviceName(false) //不包含设备名称
            .addServiceUuid(ParcelUuid(serviceUUID))
            .build()
        // An exception from the manager is only logged; the lambda is not invoked in that case,
        // and isOpen keeps its previous value.
        try {
            peripheralManager?.startAdvertising(settings, data, scanResponse)
        } catch (e: Exception) {
            LogUtil.log("startAdvertise exception: ${e.message}")
        }
    }

    fun stopAdvertise() {
        try {
            peripheralManager?.stopAdvertising()
        } catch (e: Exception) {
            LogUtil.log("stopAdvertise exception: ${e.message}")
        }
    }
}
