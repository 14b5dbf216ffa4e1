/*
 * Drives the engine's BLE object under Robolectric against TestCar, which starts the engine and
 * plays the car. The tests cover scanning, connecting, data in both directions, disconnecting,
 * advertising, adapter state and bonding. TestCar.start runs before each test. Each test collects
 * what its callbacks report into lists and checks them after TestCar.idle, or after a main-looper
 * advance, has let queued work run. Status numbers follow ScanDevice: 16, 3 and 4 while
 * connecting, 32 on disconnect, and 0x20 for a car that was found but is not connected.
 */
package com.seldetia.decorelink

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.seldetia.decorelink.base.bean.ScanDevice
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.ble.interfaces.BleCallBack
import com.seldetia.decorelink.ble.interfaces.BleChangeStatus
import com.seldetia.decorelink.ble.interfaces.BleScanResult
import com.seldetia.decorelink.ble.interfaces.BleStateCallBack
import com.seldetia.decorelink.sdk.callback.info.VehicleStateCallBackInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BleTest {
    /**
     * A getter, so each use reads the ble made by the latest DLEngine.init and not one captured
     * when the test object was built.
     */
    private val ble get() = DLEngine.instance.ble
    private val found = ArrayList<ScanDevice>()
    private val errors = ArrayList<String>()
    private val scanResult = object : BleScanResult {
        override fun onScanResult(device: ScanDevice) {
            found.add(device)
        }

        override fun onError(msg: String) {
            errors.add(msg)
        }
    }

    /**
     * After sending, TestCar.idle runs the queued main-looper work, so the receivers have acted
     * before the test asserts.
     */
    private fun broadcast(intent: Intent) {
        TestCar.app.sendBroadcast(intent)
        TestCar.idle()
    }

    /**
     * Simulates the adapter switching to state by sending the same broadcast the system sends.
     */
    private fun adapterTurns(state: Int) =
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))

    @Before
    fun start() = TestCar.start()

    @Test
    fun scanReturnsNamedCarsWithTheBoardRecordOnly() {
        // Three adverts: the default named car, one with no name, and one with a different record;
        // the test expects only the first to be reported.
        TestCar.advertise()
        TestCar.advertise("C0:FF:EE:00:00:02", name = null)
        TestCar.advertise("C0:FF:EE:00:00:03", HexUtil.hexStringToByteArray("020106030300fd"))
        ble.scan(scanResult)
        TestCar.idle()
        assertEquals(listOf(TestCar.MAC), found.map { it.mac })
        assertEquals(TestCar.VIN, found[0].vin)
        assertEquals(0x20, found[0].status)
        assertEquals(0, found[0].bondStatus)

        ble.stopScan()
        // stopScan is expected to unregister its scanner callback, which leaves the shadow scanner
        // with none.
        assertTrue(shadowOf(TestCar.adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun scanWithoutBleReportsAnError() {
        // Removes the LE feature that BluetoothUtils.isBleSupported checks; the scan should then
        // report exactly one error and no device.
        shadowOf(TestCar.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        ble.scan(scanResult)
        assertEquals(1, errors.size)
        assertTrue(found.isEmpty())
    }

    @Test
    fun scanWaitsForBluetoothToBeOn() {
        // With the adapter off, scan is expected to ask the user to enable Bluetooth instead of
        // scanning.
        shadowOf(TestCar.adapter).setEnabled(false)
        TestCar.advertise()
        ble.scan(scanResult)
        TestCar.idle()
        assertTrue(found.isEmpty())
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(TestCar.app).nextStartedActivity.action)

        shadowOf(TestCar.adapter).setEnabled(true)
        // The STATE_ON broadcast lets the waiting scan run, and it then finds the car.
        adapterTurns(BluetoothAdapter.STATE_ON)
        assertEquals(listOf(TestCar.MAC), found.map { it.mac })

        // the wait ended: Bluetooth turning on again later starts no scan
        ble.stopScan()
        found.clear()
        adapterTurns(BluetoothAdapter.STATE_ON)
        assertTrue(found.isEmpty())
    }

    @Test
    fun connectRunsTheSetupChain() {
        // statusesOf collects every status reported through the given registration function, here
        // the listener list for connection status.
        val listened = TestCar.statusesOf(ble::addConnStatusCallBack)
        // connect should report 16 then 3, both to the caller and to every listener added with
        // addConnStatusCallBack.
        assertEquals(listOf(16, 3), TestCar.connect())
        assertEquals(listOf(16, 3), listened)
        assertTrue(ble.isConnectBleStatus())
    }

    @Test
    fun refusedDataNotificationFailsTheConnect() {
        // When the car refuses the data notification, the chain ends with 4 instead of 3 and the
        // link does not count as connected.
        assertEquals(listOf(16, 4), TestCar.connect(allowData = false))
        assertFalse(ble.isConnectBleStatus())
    }

    @Test
    fun emptyVinAnswersAtOnce() {
        // A car with a MAC but no VIN: the expected answer is a single 0 and no GATT opened for
        // the device.
        val car = ScanDevice().apply { mac = TestCar.MAC }
        val statuses = TestCar.statusesOf { ble.connectBle(car, it) }
        assertEquals(listOf(0), statuses)
        assertTrue(shadowOf(TestCar.device()).bluetoothGatts.isEmpty())
    }

    @Test
    fun dataGoesBothWays() {
        TestCar.connect()
        val frame = byteArrayOf(0x5A, 0x01, 0x02)
        ble.writeData(frame)
        // The written frame should reach the connected GATT unchanged.
        assertArrayEquals(frame, shadowOf(TestCar.connectedGatt()).latestWrittenBytes)

        val removed = LinkedBlockingQueue<ByteArray>()
        val kept = LinkedBlockingQueue<ByteArray>()
        val removedListener = object : BleChangeStatus {
            override fun notifyData(character: UUID?, value: ByteArray?) {
                removed.add(value)
            }
        }
        val once = LinkedBlockingQueue<ByteArray>()
        ble.addSdkNotifyData(removedListener)
        // a listener that removes itself while a notification is delivered
        ble.addSdkNotifyData(object : BleChangeStatus {
            override fun notifyData(character: UUID?, value: ByteArray?) {
                once.add(value)
                ble.removeSdkNotifyData(this)
            }
        })
        ble.addSdkNotifyData(object : BleChangeStatus {
            override fun notifyData(character: UUID?, value: ByteArray?) {
                kept.add(value)
            }
        })
        // This listener is removed before any notification arrives, so removed must stay empty.
        ble.removeSdkNotifyData(removedListener)

        // Polled with a five-second wait, because delivery may happen on another thread.
        TestCar.notify(byteArrayOf(0x30, 0x01))
        assertArrayEquals(byteArrayOf(0x30, 0x01), kept.poll(5, TimeUnit.SECONDS))
        assertTrue(removed.isEmpty())
        TestCar.notify(byteArrayOf(0x30, 0x02))
        assertArrayEquals(byteArrayOf(0x30, 0x02), kept.poll(5, TimeUnit.SECONDS))
        // The listener that removes itself saw only the first notification, so once holds one
        // entry.
        assertEquals(1, once.size)
        // The engine's own listener from DLEngine.init passed the first notification to the core,
        // which answered with a vehicle state carrying the same bytes.
        val state = TestCar.nextResult() as VehicleStateCallBackInfo
        assertArrayEquals(byteArrayOf(0x30, 0x01), state.status)
    }

    @Test
    fun disconnectWithNothingConnectedAnswersBlank() {
        val devices = ArrayList<ScanDevice?>()
        ble.disConnectBle(object : BleCallBack {
            override fun result(device: ScanDevice?) {
                devices.add(device)
            }
        })
        // Even with no link, the callback runs once, with a ScanDevice whose mac is null rather
        // than with null.
        assertEquals(1, devices.size)
        assertNull(devices[0]!!.mac)
    }

    @Test
    fun disconnectCancelsTheLinkAfterHalfASecond() {
        TestCar.connect()
        val listened = TestCar.statusesOf(ble::addConnStatusCallBack)
        val statuses = TestCar.statusesOf(ble::disConnectBle)
        TestCar.idle()
        // Right after disConnectBle the GATT is still connected, because the cancel is delayed.
        assertTrue(shadowOf(TestCar.connectedGatt()).isConnected)

        // Advancing the main looper by 500 ms lets the delayed disconnect run; after that the
        // caller and the listeners both see 32.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(32), statuses)
        assertEquals(listOf(32), listened)
        assertFalse(ble.isConnectBleStatus())
    }

    @Test
    fun advertisingTurnsOnAndOff() {
        val reports = ArrayList<Boolean>()
        // The callback's first argument tells whether advertising is on; true is expected exactly
        // once.
        ble.startAdv(1000) { state, _ -> reports.add(state) }
        TestCar.idle()
        assertEquals(listOf(true), reports)
        assertTrue(ble.advStatus())

        // closeAdv should turn advStatus off at once, with no idling.
        ble.closeAdv()
        assertFalse(ble.advStatus())
    }

    @Test
    fun adapterStateReachesListenersAndTheCore() {
        val states = ArrayList<Int>()
        ble.addBleStateCallBack(object : BleStateCallBack {
            override fun result(state: Int) {
                states.add(state)
            }
        })
        // Each adapter broadcast should set DLEngine.bleState, OFF to 2 and ON to 3, and the
        // setter passes that value on to the core.
        for (state in listOf(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON)) {
            adapterTurns(state)
            assertEquals(if (state == BluetoothAdapter.STATE_OFF) 2 else 3, DLEngine.instance.bleState)
        }
        // Listeners get the raw BluetoothAdapter constants, not the 2 and 3 kept in bleState.
        assertEquals(listOf(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON), states)
    }

    @Test
    fun bondingBroadcastsGiveBondStatus() {
        TestCar.connect()
        val bonds = ArrayList<Int>()
        ble.addBondStatusCallBack(object : BleCallBack {
            override fun result(device: ScanDevice?) {
                bonds.add(device!!.bondStatus)
            }
        })
        // Five bond changes for the connected car: a bonding attempt that fails, a second one that
        // succeeds, then unbonding.
        val steps = listOf(
            BluetoothDevice.BOND_NONE to BluetoothDevice.BOND_BONDING,
            BluetoothDevice.BOND_BONDING to BluetoothDevice.BOND_NONE,
            BluetoothDevice.BOND_NONE to BluetoothDevice.BOND_BONDING,
            BluetoothDevice.BOND_BONDING to BluetoothDevice.BOND_BONDED,
            BluetoothDevice.BOND_BONDED to BluetoothDevice.BOND_NONE
        )
        for ((previous, state) in steps) {
            broadcast(
                Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, TestCar.device())
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
            )
        }
        // Expected bondStatus for each step: 4 while bonding, 3 when bonding falls back to none, 2
        // when bonded, 0 when a bond is removed.
        assertEquals(listOf(4, 3, 4, 2, 0), bonds)
    }
}
