/*
 * Internal interface that mirrors the Android GATT callback events: connection state, service
 * discovery, characteristic and descriptor reads and writes, notifications, RSSI and MTU. Only the
 * first two events receive the BluetoothGatt. The others get the characteristic or descriptor plus
 * plain integers, and any nullable value byte array is passed separately.
 */
package com.seldetia.decorelink.ble.interfaces

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

internal interface IBluetoothGattResponse {
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int)
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int)
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic?, status: Int, value: ByteArray?)
    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic?, status: Int, value: ByteArray?)
    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic?, value: ByteArray?)
    fun onDescriptorRead(descriptor: BluetoothGattDescriptor?, status: Int, value: ByteArray?)
    fun onDescriptorWrite(descriptor: BluetoothGattDescriptor?, status: Int)
    fun onReadRemoteRssi(rssi: Int, status: Int)
    fun onMtuChanged(mtu: Int, status: Int)
}
