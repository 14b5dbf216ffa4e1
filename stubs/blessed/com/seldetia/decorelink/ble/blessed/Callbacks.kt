/*
 * Stand-in for the BLE library that the SDK was written against (not served by the registries
 * here): the callbacks that the SDK implements. Every method has an empty default.
 */
package com.seldetia.decorelink.ble.blessed

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanResult

interface BluetoothCentralManagerCallback {
    fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {}

    fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {}

    fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {}

    fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {}

    /** One of BluetoothAdapter's STATE_ values. */
    fun onBluetoothAdapterStateChanged(state: Int) {}
}

interface BluetoothPeripheralCallback {
    fun onServicesDiscovered(peripheral: BluetoothPeripheral) {}

    /** The outcome of setNotify: SUCCESS once the car has taken the 0x2902 descriptor. */
    fun onNotificationStateUpdate(
        peripheral: BluetoothPeripheral,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {}

    fun onCharacteristicUpdate(
        peripheral: BluetoothPeripheral,
        value: ByteArray,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {}

    fun onMtuChanged(peripheral: BluetoothPeripheral, mtu: Int, status: GattStatus) {}

    fun onConnectionUpdated(
        peripheral: BluetoothPeripheral,
        interval: Int,
        latency: Int,
        timeout: Int,
        status: GattStatus
    ) {}

    fun onBondingStarted(peripheral: BluetoothPeripheral) {}

    fun onBondingSucceeded(peripheral: BluetoothPeripheral) {}

    fun onBondingFailed(peripheral: BluetoothPeripheral) {}

    fun onBondLost(peripheral: BluetoothPeripheral) {}
}

open class BluetoothPeripheralManagerCallback {
    open fun onAdvertisingStarted(settingsInEffect: AdvertiseSettings) {}

    open fun onAdvertiseFailure(advertiseError: AdvertiseError) {}

    open fun onAdvertisingStopped() {}
}
