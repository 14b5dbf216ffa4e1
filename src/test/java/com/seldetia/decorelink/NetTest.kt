/*
 * Exercises NetMainImap against a local KeyServerStub. It covers routing core requests to paths by
 * their command byte, answering -1 for an unknown command or a server that is down, filing a fault
 * log on an HTTP error, and uploading stored fault logs as JSON. server.paths records each path
 * that was posted, and the server is closed after each test.
 */
package com.seldetia.decorelink

import com.seldetia.decorelink.net.NetMainImap
import com.seldetia.decorelink.sdk.callback.enmu.CmdType
import com.seldetia.decorelink.sdk.callback.enmu.RequestPathType
import com.seldetia.decorelink.sdk.jni.JniLoader
import com.seldetia.decorelink.server.KeyServerStub
import com.seldetia.decorelink.sqlite.FaultLogDB
import com.seldetia.decorelink.sqlite.bean.FaultLogBusinessID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server.
     */
    private val server = KeyServerStub()

    /** code and body of one answer to NetMainImap.send */
    private fun send(request: ByteArray): Pair<Int, ByteArray?> {
        val answers = LinkedBlockingQueue<Pair<Int, ByteArray?>>()
        NetMainImap().send(request) { code, body -> answers.add(code to body) }
        // Waits up to ten seconds for the callback; !! turns a missing answer into a failed test.
        return answers.poll(10, TimeUnit.SECONDS)!!
    }

    @After
    fun stop() = server.close()

    @Test
    fun keyOpenGoesToTheServerAndItsAnswerToTheApp() {
        TestCar.start(server.url)
        // The request starts at the core, which builds it, so this covers the whole route from
        // core to network.
        JniLoader.instance.ApiKeyToOpen(TestCar.FULL_VIN)
        val answer = TestCar.nextResult()
        assertEquals(listOf(RequestPathType.NET_CMD_KEY_OPEN.path), server.paths)
        assertEquals(CmdType.KEY_OPEN.type, answer.type)
        assertEquals(0, answer.flag)
        assertEquals(200, answer.code)
        // Expected data: the header 0x11, an n of 17, the command 0x01, then the VIN bytes.
        assertArrayEquals(byteArrayOf(0x11, 17, 0x01) + TestCar.FULL_VIN.toByteArray(), answer.data)

        // a length-prefixed block before the routing header
        val prefixed = byteArrayOf(0x05, 0x02, 0x01, 0x00, 0x11, 0, RequestPathType.NET_CMD_KEY_SHARED.cmd)
        // Despite the leading block, the command byte after 0x11 still picks the KEY_SHARED path.
        assertEquals(200, send(prefixed).first)
        assertEquals(RequestPathType.NET_CMD_KEY_SHARED.path, server.paths.last())
    }

    @Test
    fun unknownRequestsAnswerMinusOneWithoutTheNetwork() {
        TestCar.start(server.url)
        // 0x7F matches no RequestPathType, so the answer is -1.
        assertEquals(-1, send(byteArrayOf(0x11, 0, 0x7F)).first)
        // This prefixed request also answers -1, and the empty server.paths below shows that
        // neither request reached the server.
        assertEquals(-1, send(byteArrayOf(0x05, 0x02, 0x11, 0x00, 0x01)).first)
        assertTrue(server.paths.isEmpty())
    }

    @Test
    fun httpErrorFilesAFaultLogForThePath() {
        // The wrong base path makes the server answer 404, and send passes that through as the
        // code.
        TestCar.start(server.url + "/elsewhere")
        assertEquals(404, send(byteArrayOf(0x11, 0, RequestPathType.NET_CMD_KEY_OPEN.cmd)).first)
        // type 01, the path's business ID, fault 0211 (network request failed)
        TestCar.faultLog("01%02x0211".format(FaultLogBusinessID.OPEN_KEY.value))
    }

    @Test
    fun serverDownAnswersMinusOne() {
        val url = server.url
        // Closing the server first leaves nothing listening at url, so the post fails in transport
        // and DLRequest reports -1.
        server.close()
        TestCar.start(url)
        assertEquals(-1, send(byteArrayOf(0x11, 0, RequestPathType.NET_CMD_KEY_REVOKE.cmd)).first)
    }

    @Test
    fun storedFaultLogsUploadAsJson() {
        TestCar.start(server.url)
        // Files a fault log through the core with three bytes of extra data.
        JniLoader.instance.apiICCEFaultLog(2, 0x22, 0x0D32, byteArrayOf(1, 2, 3))
        val log = TestCar.faultLog("02220d32")
        val answers = LinkedBlockingQueue<Int>()
        // Uploads every stored record, not only this one, so the test finds the sent record by its
        // log text.
        NetMainImap().sendFaultLog(FaultLogDB.query()!!.toMutableList()) { code, _ -> answers.add(code) }
        assertEquals(200, answers.poll(10, TimeUnit.SECONDS))
        val sent = server.faultLogs.first { it.getString("log") == log.log }
        // Each uploaded object carries exactly these five keys; id and done are not sent.
        assertEquals(setOf("userId", "vin", "phoneBrand", "phoneModel", "log"), sent.keys().asSequence().toSet())
        assertEquals(log.phoneModel, sent.getString("phoneModel"))
    }
}
