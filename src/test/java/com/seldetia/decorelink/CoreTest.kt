/*
 * Checks the core's commands from end to end under Robolectric: device setup through init, answers
 * routed to the app's listener, car commands written over BLE, and fault logs stored, marked and
 * deleted in FaultLogDB. TestCar.start runs DLEngine.init, against a KeyServerStub URL when one is
 * given. TestCar.nextResult takes the next DLResult the listener received.
 */
package com.seldetia.decorelink

import com.seldetia.decorelink.base.util.SystemUtils
import com.seldetia.decorelink.sdk.callback.enmu.CmdType
import com.seldetia.decorelink.sdk.callback.info.CarRemindCallBackInfo
import com.seldetia.decorelink.sdk.jni.JniLoader
import com.seldetia.decorelink.server.KeyServerStub
import com.seldetia.decorelink.sqlite.FaultLogDB
import com.seldetia.decorelink.sqlite.bean.FaultLogErrorID
import com.seldetia.decorelink.sqlite.bean.FaultLogUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun initHandsTheDeviceIdToTheCore() {
        // use closes the server when the block ends, even if an assertion fails.
        KeyServerStub().use { server ->
            TestCar.start(server.url)
            JniLoader.instance.ApiActivationDevice()
            val answer = TestCar.nextResult()
            assertEquals(CmdType.ACTIVATION_DEVICE.type, answer.type)
            // The activation answer should end with the identifier that init passed to
            // ApiInitDeviceEnv, which shows the core kept it.
            assertTrue(String(answer.data).endsWith(SystemUtils.getFinalImei(TestCar.app)!!))
        }
    }

    @Test
    fun coreCommandsAnswerTheAppAndDriveTheCar() {
        TestCar.start()
        JniLoader.instance.ApiLogin("13800138000", "secret")
        val login = TestCar.nextResult()
        assertEquals(CmdType.LOGIN.type, login.type)
        // The login answer's message is expected to echo the account passed to ApiLogin.
        assertEquals("13800138000", login.message)

        JniLoader.instance.ApiCarControllTimeoutLog(0x05, 0x01)
        // A timeout log comes back as a car reminder whose cmd and reason are the two values
        // given, read by JniDistributeBackMsg from the first two bytes.
        val remind = TestCar.nextResult() as CarRemindCallBackInfo
        assertEquals(0x05, remind.cmd)
        assertEquals(0x01, remind.reason)

        TestCar.connect()
        // With a link up, a control command should write exactly its two argument bytes to the
        // car.
        JniLoader.instance.ApiControlCar(0x02, 0x07)
        assertArrayEquals(byteArrayOf(0x02, 0x07), shadowOf(TestCar.connectedGatt()).latestWrittenBytes)
    }

    @Test
    fun faultLogsAreStoredMarkedAndDeleted() {
        TestCar.start()
        FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_NOT_OPEN)
        // type 01, business 17 (communication failure), fault 0d13
        val log = TestCar.faultLog("01170d13")
        // New records start as UN_DONE until update marks them.
        assertEquals(FaultLogDB.UN_DONE, log.done)
        // a 12-byte record: hex characters 10 to 17 upper-cased
        JniLoader.instance.setFaultLogInfo(ByteArray(12) { (0xA0 + it).toByte() }, "", "")
        assertEquals("a0a1a2a3a4A5A6A7A8a9aaab", TestCar.faultLog("a0a1").log)

        // update marks the given records DONE; after delete, the record is no longer returned by
        // query.
        assertTrue(FaultLogDB.update(listOf(log)))
        assertEquals(FaultLogDB.DONE, FaultLogDB.query()!!.first { it.id == log.id }.done)
        assertTrue(FaultLogDB.delete())
        assertTrue(FaultLogDB.query()!!.none { it.id == log.id })
    }

    @Test
    fun faultRecordsKeepTheCoreUserAndVin() {
        TestCar.start()
        // Sets the user and VIN through the core, taking each answer before moving on; later fault
        // records should carry both.
        JniLoader.instance.ApiUserSet("13900139000")
        TestCar.nextResult()
        JniLoader.instance.ApiKeyToOpen(TestCar.FULL_VIN)
        TestCar.nextResult()
        FaultLogUtils.sendFaultLog(3, 0x20, 0x0222)
        val log = TestCar.faultLog("03200222")
        assertEquals("13900139000", log.userId)
        assertEquals(TestCar.FULL_VIN, log.vin)
    }
}
