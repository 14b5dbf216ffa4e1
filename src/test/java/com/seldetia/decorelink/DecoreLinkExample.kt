/*
 * Runs the whole flow in one test and prints each step instead of asserting, so a step that goes
 * wrong shows in the output and does not fail the test. Two latches bound the waits for
 * asynchronous events: one for a car notification and one for a server answer with code 200. Each
 * await returns after its timeout even if nothing arrived, so the run always reaches the
 * disconnect.
 */
package com.seldetia.decorelink

import android.os.Looper
import com.seldetia.decorelink.base.bean.ScanDevice
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.ble.interfaces.BleCallBack
import com.seldetia.decorelink.ble.interfaces.BleChangeStatus
import com.seldetia.decorelink.ble.interfaces.BleScanResult
import com.seldetia.decorelink.sdk.callback.info.VehicleStateCallBackInfo
import com.seldetia.decorelink.sdk.jni.JniLoader
import com.seldetia.decorelink.server.KeyServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The SDK as an app uses it: start, scan, connect, write, hear the car, ask the key server,
 * disconnect. TestCar plays the phone and the car; the key server is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class DecoreLinkExample {

    @Test
    fun run() = KeyServerStub().use { server ->
        TestCar.phone()
        TestCar.advertise()
        val answered = CountDownLatch(1)

        // --- the app's part ---
        DLEngine.instance.init(TestCar.app, server.url) { result ->
            val data = if (result is VehicleStateCallBackInfo) result.status else result.data
            println("result: type=${result.type} flag=${result.flag} code=${result.code} " +
                    "message='${result.message}' data=${HexUtil.toHexString(data)}")
            // Only a result with HTTP code 200 releases the wait that follows the key request.
            if (result.code == 200) answered.countDown()
        }
        val ble = DLEngine.instance.ble

        // Set from the scan callback; it stays null if nothing is found, and connectBle then gets
        // null.
        var car: ScanDevice? = null
        ble.scan(object : BleScanResult {
            override fun onScanResult(device: ScanDevice) {
                println("found: mac=${device.mac} vin=${device.vin} status=${device.status}")
                car = device
            }

            override fun onError(msg: String) = println("scan error: $msg")
        })
        TestCar.idle()
        // The scan is stopped before connecting.
        ble.stopScan()

        val heard = CountDownLatch(1)
        ble.addSdkNotifyData(object : BleChangeStatus {
            override fun notifyData(character: UUID?, value: ByteArray?) {
                println("car says: ${HexUtil.toHexString(value)}")
                heard.countDown()
            }
        })
        val status = object : BleCallBack {
            override fun result(device: ScanDevice?) = println("link status: ${device?.status}")
        }
        ble.connectBle(car, status)
        // Lets the car side complete the GATT connection so the setup chain can run.
        TestCar.acceptConnection()
        println("connected: ${ble.isConnectBleStatus()}")

        ble.writeData(byteArrayOf(0x5A, 0x01, 0x00))
        println("car received: ${HexUtil.toHexString(shadowOf(TestCar.connectedGatt()).latestWrittenBytes)}")
        // This notification reaches the listener above and, through the engine's own listener, the
        // core.
        TestCar.notify(byteArrayOf(0x30, 0x01, 0x7F))
        heard.await(5, TimeUnit.SECONDS)

        // Asks the core for a key; the core sends its request to the key server, and the answer
        // reaches the result listener above.
        JniLoader.instance.ApiKeyToOpen(TestCar.FULL_VIN)
        answered.await(10, TimeUnit.SECONDS)

        ble.disConnectBle(status)
        // The disconnect is delayed, so the main looper is advanced by 500 ms before the link is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("connected: ${ble.isConnectBleStatus()}")
    }
}
