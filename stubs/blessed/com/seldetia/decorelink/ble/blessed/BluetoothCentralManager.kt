/*
 * Stand-in for the BLE library that the SDK was written against (not served by the registries
 * here): scanning, connecting and the adapter's state over android.bluetooth. Callbacks run on
 * the handler given to the constructor.
 */
package com.seldetia.decorelink.ble.blessed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.ParcelUuid
import java.util.UUID

@SuppressLint("MissingPermission")
class BluetoothCentralManager(
    private val context: Context,
    private val callback: BluetoothCentralManagerCallback,
    private val handler: Handler
) {
    private val adapter: BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    private val peripherals = HashMap<String, BluetoothPeripheral>()
    private val connected = LinkedHashMap<String, BluetoothPeripheral>()

    val connectedPeripherals: List<BluetoothPeripheral>
        get() = connected.values.toList()

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handler.post { callback.onDiscoveredPeripheral(getPeripheral(result.device.address), result) }
        }
    }

    /** What a peripheral tells its manager about its link; called on the handler. */
    internal val linkListener = object : BluetoothPeripheral.LinkListener {
        // This class reports onConnectedPeripheral as soon as the link is up, before services are
        // discovered; the blessed library reports it only after service discovery has finished.
        override fun connected(peripheral: BluetoothPeripheral) {
            connected[peripheral.address] = peripheral
            callback.onConnectedPeripheral(peripheral)
        }

        override fun disconnected(peripheral: BluetoothPeripheral, status: HciStatus) {
            if (connected.remove(peripheral.address) != null) {
                callback.onDisconnectedPeripheral(peripheral, status)
            } else {
                callback.onConnectionFailed(peripheral, status)
            }
        }
    }

    init {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                handler.post { callback.onBluetoothAdapterStateChanged(state) }
            }
        }, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun scanForPeripheralsWithServices(serviceUUIDs: Array<UUID>) {
        val filters = serviceUUIDs.map { ScanFilter.Builder().setServiceUuid(ParcelUuid(it)).build() }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        adapter?.bluetoothLeScanner?.startScan(filters, settings, scanCallback)
    }

    fun stopScan() {
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    /**
     * One peripheral object per address. Throws IllegalArgumentException for a malformed address.
     */
    fun getPeripheral(mac: String): BluetoothPeripheral {
        require(BluetoothAdapter.checkBluetoothAddress(mac)) { "$mac is not a valid Bluetooth address" }
        return peripherals.getOrPut(mac) {
            BluetoothPeripheral(context, adapter!!.getRemoteDevice(mac), handler, linkListener)
        }
    }

    /** Connects whenever the car is in reach; peripheralCallback hears the rest. */
    fun autoConnectPeripheral(peripheral: BluetoothPeripheral, peripheralCallback: BluetoothPeripheralCallback) {
        peripheral.connect(true, peripheralCallback)
    }

    fun cancelConnection(peripheral: BluetoothPeripheral) {
        peripheral.disconnect()
    }
}
