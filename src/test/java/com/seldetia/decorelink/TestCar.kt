package com.seldetia.decorelink

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.seldetia.decorelink.base.bean.ScanDevice
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.ble.blessed.BluetoothPeripheral
import com.seldetia.decorelink.ble.interfaces.BleCallBack
import com.seldetia.decorelink.sdk.callback.info.DLResult
import com.seldetia.decorelink.sqlite.FaultLogDB
import com.seldetia.decorelink.sqlite.bean.FaultLogBean
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Test support: the phone's part that Robolectric leaves out (BLE feature, ANDROID_ID), the SDK's
 * start, and a car as Robolectric's Bluetooth shadows show it.
 */
object TestCar {
    /**
     * A valid Bluetooth address is required, because getPeripheral rejects any address that fails
     * checkBluetoothAddress.
     */
    const val MAC = "C0:FF:EE:00:00:01"
    /**
     * Fifteen bytes, two short of FULL_VIN. record() prefixes it with the length byte 0x10, which
     * counts the tag byte 9 plus these 15 bytes.
     */
    const val VIN = "LDC12345678ABCD"

    /** A whole vin, as the app hands it to the core. */
    const val FULL_VIN = "LDC12345678ABCDEF"

    /**
     * This object outlives a single test, so start() clears the queue to keep results from an
     * earlier test out of this one.
     */
    val results = LinkedBlockingQueue<DLResult>()
    val app: Application get() = RuntimeEnvironment.getApplication()
    val adapter: BluetoothAdapter
        get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    /** What every phone has and Robolectric leaves out: LE, an ANDROID_ID, Bluetooth on. */
    fun phone() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * The default points at the local machine, so the SDK's requests never leave it.
     */
    fun start(serverUrl: String = "http://127.0.0.1:9") {
        phone()
        results.clear()
        DLEngine.instance.init(app, serverUrl) { results.add(it) }
    }

    /** What find gives once it gives something, for work that a pool thread finishes; fails after 5 s. */
    fun <T : Any> await(missing: String, find: () -> T?): T {
        // 100 tries with 50 ms apart give the 5 s limit. find runs on the test thread each time.
        repeat(100) {
            find()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError(missing)
    }

    /** The first stored fault log whose record starts with prefix (hex), once the pool has stored it. */
    fun faultLog(prefix: String): FaultLogBean =
        await("no fault log $prefix") { FaultLogDB.query()?.firstOrNull { it.log.startsWith(prefix) } }

    /**
     * Blocks for up to 5 s. A null from poll means nothing arrived in that time.
     */
    fun nextResult(): DLResult = results.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no result")

    /**
     * Runs the tasks already posted to the main looper, so posted callbacks happen before the test
     * goes on.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** flags, the vin under tag 9, the service list, then the pairing random. */
    fun record(vin: String = VIN) = HexUtil.hexStringToByteArray("0201061009") + vin.toByteArray() +
            HexUtil.hexStringToByteArray("030300fd0616a1b2c3d4e5")

    fun device(mac: String = MAC, name: String? = "DL-CAR"): BluetoothDevice =
        adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }

    /** A device in the air, found by the next scan. */
    fun advertise(mac: String = MAC, record: ByteArray = record(), name: String? = "DL-CAR") {
        // ScanRecord reads length-prefixed fields. A vin whose byte count is not 15 no longer
        // matches the 0x10 length in record(), and every field after it is misread.
        val result = ScanResult(device(mac, name), ScanRecord.parseFromBytes(record), -40, 0L)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    }

    fun scanDevice() = ScanDevice().apply { mac = MAC; vin = VIN }

    /** Connects through the SDK and lets the car accept; the statuses that the callback saw. */
    fun connect(allowData: Boolean = true): List<Int> {
        val statuses = statusesOf { DLEngine.instance.ble.connectBle(scanDevice(), it) }
        acceptConnection(allowData)
        return statuses
    }

    /** The statuses that a callback given to register sees. */
    fun statusesOf(register: (BleCallBack) -> Unit) = ArrayList<Int>().also { list ->
        register(object : BleCallBack {
            override fun result(device: ScanDevice?) {
                // A null device fails the test here with a NullPointerException.
                list.add(device!!.status)
            }
        })
    }

    fun characteristic(uuid: UUID, properties: Int) = BluetoothGattCharacteristic(uuid, properties, 0).apply {
        // setNotify gives false and reports REQUEST_NOT_SUPPORTED when the descriptor is absent,
        // so every characteristic gets one.
        addDescriptor(BluetoothGattDescriptor(BluetoothPeripheral.CCC_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    /** The car's GATT behind the SDK's last connect; the car accepts when allowData. */
    fun acceptConnection(allowData: Boolean = true): BluetoothGatt {
        // Each connect closes the old link and opens a new GATT, so the last one is the live link.
        // With no connect yet, last() throws.
        val gatt = shadowOf(device()).bluetoothGatts.last()
        val data = characteristic(characteristicUUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        val bond = characteristic(characteristicBondUUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        val service = BluetoothGattService(serviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(characteristic(writeCharacteristicUUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))
            addCharacteristic(data)
        }
        val bondService = BluetoothGattService(serviceBondUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        bondService.addCharacteristic(bond)
        shadowOf(gatt).apply {
            addDiscoverableService(service)
            addDiscoverableService(bondService)
            // A characteristic not allowed here makes setCharacteristicNotification fail, and
            // setNotify then reports REQUEST_NOT_SUPPORTED. allowData false takes that path for
            // the data characteristic.
            allowCharacteristicNotification(bond)
            if (allowData) allowCharacteristicNotification(data)
            // Comes last, because discovery starts as soon as the link is reported, and the
            // services must already be discoverable by then.
            notifyConnection(MAC)
        }
        idle()
        return gatt
    }

    fun connectedGatt(): BluetoothGatt = shadowOf(device()).bluetoothGatts.last()

    /** The car sends value on its data characteristic. */
    fun notify(value: ByteArray) {
        val gatt = connectedGatt()
        // Calls the three-argument callback directly on the test thread. Only the reaction posted
        // from it needs idle().
        shadowOf(gatt).gattCallback.onCharacteristicChanged(
            gatt, gatt.getService(serviceUUID).getCharacteristic(characteristicUUID), value
        )
        idle()
    }
}
