/*
 * Stand-in for the BLE library that the SDK was written against (not served by the registries
 * here): LE advertising of the phone over android.bluetooth.
 */
package com.seldetia.decorelink.ble.blessed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context

@SuppressLint("MissingPermission")
class BluetoothPeripheralManager(
    context: Context,
    private val bluetoothManager: BluetoothManager,
    private val callback: BluetoothPeripheralManagerCallback
) {
    /**
     * Unlike the blessed library, which opens a GATT server in its constructor, this class opens
     * none, leaves context unused and only advertises.
     */
    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            callback.onAdvertisingStarted(settingsInEffect)
        }

        override fun onStartFailure(errorCode: Int) {
            callback.onAdvertiseFailure(AdvertiseError.fromValue(errorCode))
        }
    }

    fun startAdvertising(settings: AdvertiseSettings, advertiseData: AdvertiseData, scanResponse: AdvertiseData) {
        val advertiser = bluetoothManager.adapter?.bluetoothLeAdvertiser
            ?: return callback.onAdvertiseFailure(AdvertiseError.FEATURE_UNSUPPORTED)
        advertiser.startAdvertising(settings, advertiseData, scanResponse, advertiseCallback)
    }

    fun stopAdvertising() {
        bluetoothManager.adapter?.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        callback.onAdvertisingStopped()
    }
}
