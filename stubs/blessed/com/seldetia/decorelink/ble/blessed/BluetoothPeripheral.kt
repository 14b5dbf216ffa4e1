/*
 * Stand-in for the BLE library that the SDK was written against (not served by the registries
 * here): one car's GATT link over android.bluetooth. Stack callbacks are handed to the handler,
 * and bonding is followed through the system's bond-state broadcast.
 */
package com.seldetia.decorelink.ble.blessed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import java.util.UUID

@SuppressLint("MissingPermission")
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class BluetoothPeripheral internal constructor(
    private val context: Context,
    val device: BluetoothDevice,
    private val handler: Handler,
    private val linkListener: LinkListener
) {
    internal interface LinkListener {
        fun connected(peripheral: BluetoothPeripheral)
        fun disconnected(peripheral: BluetoothPeripheral, status: HciStatus)
    }

    val address: String = device.address

    private var gatt: BluetoothGatt? = null
    private var callback: BluetoothPeripheralCallback = object : BluetoothPeripheralCallback {}

    val services: List<BluetoothGattService>
        get() = gatt?.services ?: emptyList()

    fun getService(serviceUUID: UUID): BluetoothGattService? = gatt?.getService(serviceUUID)

    fun getCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): BluetoothGattCharacteristic? =
        getService(serviceUUID)?.getCharacteristic(characteristicUUID)

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    linkListener.connected(this@BluetoothPeripheral)
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close()
                    if (this@BluetoothPeripheral.gatt == gatt) this@BluetoothPeripheral.gatt = null
                    linkListener.disconnected(this@BluetoothPeripheral, HciStatus.fromValue(status))
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onServicesDiscovered(this@BluetoothPeripheral)
                } else {
                    gatt.disconnect()
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            handler.post { callback.onMtuChanged(this@BluetoothPeripheral, mtu, GattStatus.fromValue(status)) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid != CCC_DESCRIPTOR) return
            handler.post {
                callback.onNotificationStateUpdate(
                    this@BluetoothPeripheral, descriptor.characteristic, GattStatus.fromValue(status)
                )
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            handler.post {
                callback.onCharacteristicUpdate(this@BluetoothPeripheral, value, characteristic, GattStatus.SUCCESS)
            }
        }

        // Phones before Android 13 report notifications through this form only.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: byteArrayOf())
        }

        override fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) {
            handler.post {
                callback.onConnectionUpdated(
                    this@BluetoothPeripheral, interval, latency, timeout, GattStatus.fromValue(status)
                )
            }
        }
    }

    init {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bonded = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (bonded?.address != address) return
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                handler.post {
                    when (state) {
                        BluetoothDevice.BOND_BONDING -> callback.onBondingStarted(this@BluetoothPeripheral)
                        BluetoothDevice.BOND_BONDED -> callback.onBondingSucceeded(this@BluetoothPeripheral)
                        BluetoothDevice.BOND_NONE ->
                            if (previous == BluetoothDevice.BOND_BONDING) callback.onBondingFailed(this@BluetoothPeripheral)
                            else callback.onBondLost(this@BluetoothPeripheral)
                    }
                }
            }
        }, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    internal fun connect(autoConnect: Boolean, peripheralCallback: BluetoothPeripheralCallback) {
        callback = peripheralCallback
        gatt?.close()
        gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    internal fun disconnect() {
        gatt?.disconnect()
    }

    fun requestMtu(mtu: Int): Boolean = gatt?.requestMtu(mtu) ?: false

    /**
     * There is no command queue here: writes, setNotify and requestMtu go straight to the platform
     * GATT, so a call made while another operation is still pending can simply return false. The
     * blessed library queues these commands and runs them one at a time.
     */
    fun writeCharacteristic(serviceUUID: UUID, characteristicUUID: UUID, value: ByteArray, writeType: WriteType): Boolean {
        val gatt = gatt ?: return false
        val characteristic = getCharacteristic(serviceUUID, characteristicUUID) ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeCharacteristic(characteristic, value, writeType.value) == BluetoothStatusCodes.SUCCESS
        }
        characteristic.writeType = writeType.value
        characteristic.value = value
        return gatt.writeCharacteristic(characteristic)
    }

    /**
     * Turns notification (or indication, where the characteristic only indicates) on or off and
     * writes the 0x2902 descriptor; the result arrives through onNotificationStateUpdate.
     */
    fun setNotify(serviceUUID: UUID, characteristicUUID: UUID, enable: Boolean): Boolean {
        val gatt = gatt ?: return false
        val characteristic = getCharacteristic(serviceUUID, characteristicUUID) ?: return false
        val descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR)
        if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            handler.post {
                callback.onNotificationStateUpdate(this, characteristic, GattStatus.REQUEST_NOT_SUPPORTED)
            }
            return false
        }
        val value = when {
            !enable -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 ->
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS
        }
        descriptor.value = value
        return gatt.writeDescriptor(descriptor)
    }

    /** Drops the phone's cached service table for this car (a hidden call of the stack). */
    fun clearServicesCache(): Boolean = try {
        gatt?.let { it.javaClass.getMethod("refresh").invoke(it) as Boolean } ?: false
    } catch (e: ReflectiveOperationException) {
        false
    }

    companion object {
        val CCC_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
