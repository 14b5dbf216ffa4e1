/*
 * Reads the phone's Bluetooth state through the context field, which DLEngine.init sets to the
 * application context; any member used before that throws, since the field is lateinit. The
 * manager and adapter are looked up again on each access instead of being cached, so the answers
 * follow the current system state. The connection and bond checks take a MAC string and answer
 * false or BOND_NONE when the manager, adapter or device is missing.
 */
package com.seldetia.decorelink.base.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

/**
 * The phone's Bluetooth, read through the context that DLEngine.init sets.
 */
@SuppressLint("MissingPermission")
object BluetoothUtils {

    lateinit var context: Context

    val bluetoothManager: BluetoothManager?
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?

    val bluetoothAdapter: BluetoothAdapter?
        get() = bluetoothManager?.adapter

    val isBleSupported: Boolean
        get() = bluetoothAdapter != null &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    val isBluetoothEnabled: Boolean
        get() = bluetoothAdapter?.isEnabled == true

    /**
     * Asks the user to turn Bluetooth on; the adapter's broadcast tells when it is.
     */
    fun openBluetooth() {
        context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter)
    }

    fun isDeviceConnected(mac: String?): Boolean =
        bluetoothManager?.getConnectedDevices(BluetoothProfile.GATT)?.any { it.address == mac } == true

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address; that case, like a
     * missing adapter, is read as BOND_NONE.
     */
    fun getBondState(mac: String?): Int = try {
        bluetoothAdapter?.getRemoteDevice(mac)?.bondState ?: BluetoothDevice.BOND_NONE
    } catch (e: IllegalArgumentException) {
        BluetoothDevice.BOND_NONE
    }
}
