/*
 * Robolectric tests for the SDK's utility helpers: the stored device id, the shared-preferences
 * wrapper, the phone-number, version and screen helpers, the BLE and location precheck, daily log
 * files, file I/O, and time and hex formatting. Each test calls the helpers directly, with
 * Robolectric's shadows of the package manager, the location manager and the secure settings
 * standing in for the phone, and with TestCar supplying the application. The file and log tests
 * wait with timeouts, because those helpers report through callbacks or write their output off the
 * test thread.
 */
package com.seldetia.decorelink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.util.Size
import com.seldetia.decorelink.base.util.FileNameUtil
import com.seldetia.decorelink.base.util.FileUtil
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.LogFileUtil
import com.seldetia.decorelink.base.util.LogUtil
import com.seldetia.decorelink.base.util.SaveByShareUtil
import com.seldetia.decorelink.base.util.SharedPreferencesHelper
import com.seldetia.decorelink.base.util.SystemUtils
import com.seldetia.decorelink.base.util.TimeUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app get() = TestCar.app

    @Test
    fun deviceIdIsGeneratedOnceAndStored() {
        // An ANDROID_ID is put in first, as TestCar.phone does, because Robolectric gives none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val id = SystemUtils.getFinalImei(app)!!
        assertEquals(16, id.length)
        // A second call must give the same 16-character id, and the preference stored under
        // Constants.imei must hold it, so the id is read back after the first call.
        assertEquals(id, SystemUtils.getFinalImei(app))
        assertEquals(id, SaveByShareUtil.getSaveHelper(app).getSharedPreference(Constants.imei, ""))
    }

    @Test
    fun preferencesKeepEachType() {
        val helper = SharedPreferencesHelper.creatNewHelper(app, "")
        helper.put("i", 7)
        helper.put("b", true)
        helper.put("f", 1.5f)
        helper.put("l", 9L)
        helper.put("s", "text")
        // A list has no preference type of its own, so it is expected back as its toString text,
        // "[1, 2]".
        helper.put("o", listOf(1, 2))
        assertEquals(7, helper.getSharedPreference("i", 0))
        assertEquals(true, helper.getSharedPreference("b", false))
        assertEquals(1.5f, helper.getSharedPreference("f", 0f))
        assertEquals(9L, helper.getSharedPreference("l", 0L))
        assertEquals("text", helper.getSharedPreference("s", ""))
        assertEquals("[1, 2]", helper.getSharedPreference("o", null))
        helper.remove("s")
        assertFalse(helper.contain("s"))
        helper.clear()
        assertTrue(helper.all.isEmpty())
        // After clear, both the helper's own view and the Constants.FILE_NAME preferences file
        // must be empty.
        assertTrue(app.getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun phoneVersionAndScreen() {
        // Worked cases: the 11 digits 13800138000 pass; 12800138000 fails on its second digit, the
        // 10-digit 1380013800 fails on length, and 16,12345678 fails on the comma.
        assertTrue(SystemUtils.isChinaPhoneLegal("13800138000"))
        assertFalse(SystemUtils.isChinaPhoneLegal("12800138000"))
        assertFalse(SystemUtils.isChinaPhoneLegal("1380013800"))
        assertFalse(SystemUtils.isChinaPhoneLegal("16,12345678"))

        // Robolectric's mutable PackageInfo for this app is edited so that the helpers must read
        // back 21 and "2.1".
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        @Suppress("DEPRECATION")
        info.versionCode = 21
        info.versionName = "2.1"
        assertEquals(21, SystemUtils.getVersionCode(app))
        assertEquals("2.1", SystemUtils.getVerName(app))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val metrics = activity.resources.displayMetrics
        // The screen size must equal the activity's display metrics as width by height.
        assertEquals(Size(metrics.widthPixels, metrics.heightPixels), SystemUtils.getScreenReact(activity))
    }

    @Test
    fun bleAndLocationCheck() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        // With the LE feature turned off, the check must return false.
        assertFalse(SystemUtils.checkBleAndLocationSwitch(activity, 1, 2))

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With LE on but both the GPS and network providers off, the check returns false and must
        // open the location source settings for a result.
        assertFalse(SystemUtils.checkBleAndLocationSwitch(activity, 1, 2))
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // The request code is the last argument, 2.
        assertEquals(2, settings.requestCode)
        // started in the activity's own task, so the result comes back to it
        assertEquals(0, settings.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS alone, with network still off, is enough for the check to pass.
        assertTrue(SystemUtils.checkBleAndLocationSwitch(activity, 1, 2))
    }

    @Test
    fun logLinesGoToTheDayFileAndOldFilesAreRemoved() {
        // Day files are named log_yyyyMMdd.txt by the GMT+8 calendar day under the deCoreLinkLog
        // root; init must delete the file from 3 days ago and keep the one from 2 days ago.
        val dir = File(FileNameUtil.getInstance().getRootDir(app, "deCoreLinkLog"))
        val day = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("GMT+8") }
        fun dayFile(daysAgo: Int) =
            File(dir, "log_${day.format(Date(System.currentTimeMillis() - daysAgo * 86400000L))}.txt")
        val old = dayFile(3).apply { writeText("old") }
        val recent = dayFile(2).apply { writeText("recent") }
        // as if init last ran yesterday
        val yesterday = dayFile(1).apply { writeText("yesterday") }
        // currFile is private, so it is set by reflection on the singleton.
        LogFileUtil::class.java.getDeclaredField("currFile").apply { isAccessible = true }.set(LogFileUtil.instance, yesterday)

        LogFileUtil.instance.init(app)
        assertFalse(old.exists())
        assertTrue(recent.exists())
        // Log lines only reach the file with debugLog on. The finally block turns it off again so
        // that other tests see the default.
        LogUtil.debugLog = true
        try {
            LogUtil.log("engine started")
            val today = dayFile(0)
            TestCar.await("$today lacks the line") {
                // The line is written off the test thread, so the day file is polled until it
                // contains the prefixed text.
                today.takeIf { it.exists() && it.readText().contains("dLink-Log: engine started") }
            }
        } finally {
            LogUtil.debugLog = false
        }
    }

    @Test
    fun filesAreWrittenReadAndDeleted() {
        val dir = File(app.filesDir, "box/inner").apply { mkdirs() }
        val file = File(dir, "a.txt")
        val written = LinkedBlockingQueue<String>()
        // The read runs as the write's completion callback and records the write's result together
        // with the file text. The expected "abcd" shows that reading drops the line break.
        val readBack: (Boolean) -> Unit = { ok -> FileUtil.readFile(file.path) { _, text -> written.add("$ok $text") } }
        FileUtil.putWriteFile(file.path, "ab\ncd", false, readBack)
        assertEquals("true abcd", written.poll(5, TimeUnit.SECONDS))
        // true appends, so the second write extends the text to "abcdef".
        FileUtil.putWriteFile(file.path, "ef", true, readBack)
        assertEquals("true abcdef", written.poll(5, TimeUnit.SECONDS))

        assertTrue(FileUtil.deleteFile(file.path))
        // Deleting a file that is already gone returns false.
        assertFalse(FileUtil.deleteFile(file.path))
        // A missing file is expected to read as false with empty text.
        FileUtil.readFile(file.path) { ok, text -> assertFalse(ok); assertEquals("", text) }
        File(dir, "b.txt").writeText("b")
        // A directory tree holding a file is removed as a whole; a second call on the removed tree
        // returns false.
        assertTrue(FileUtil.deleteDirectory(File(app.filesDir, "box").path, null))
        assertFalse(dir.exists())
        assertFalse(FileUtil.deleteDirectory(File(app.filesDir, "box").path, null))
    }

    @Test
    fun timeAndHexFormats() {
        // 1704153600000 ms is 2024-01-02 00:00 UTC, so the text is expected to be read as GMT+8
        // time. Text that cannot be parsed gives 0.
        assertEquals(1704153600000L, TimeUtils.getTimeLong("2024-01-02 08:00", "yyyy-MM-dd HH:mm"))
        assertEquals(0L, TimeUtils.getTimeLong("not a time", "yyyy-MM-dd HH:mm"))
        assertEquals("02/01/2024", TimeUtils.getTimeRalue("2024-01-02 08:00", "yyyy-MM-dd HH:mm", "dd/MM/yyyy"))
        // Text that cannot be parsed comes back unchanged instead of being reformatted.
        assertEquals("not a time", TimeUtils.getTimeRalue("not a time", "yyyy-MM-dd HH:mm", "dd/MM/yyyy"))
        assertEquals("2024年01月02日 08:00", TimeUtils.getTimeBySS(1704153600L))
        // The same instant given in seconds is formatted in Chinese date style; 0 seconds gives
        // "--".
        assertEquals("--", TimeUtils.getTimeBySS(0L))

        val out = ByteArrayOutputStream()
        val console = System.out
        // Standard output is captured to check that main prints one getLogTime line with a
        // millisecond timestamp; finally restores the console even if main throws.
        System.setOut(PrintStream(out))
        try {
            TimeUtils.main(arrayOf())
        } finally {
            System.setOut(console)
        }
        assertNotNull(Regex("getLogTime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\s*").matchEntire(out.toString()))

        // Output is lowercase and two digits per byte, so -1 gives ff; null gives "".
        assertEquals("0aff", HexUtil.toHexString(byteArrayOf(10, -1)))
        assertEquals("", HexUtil.toHexString(null))
        // Uppercase input is accepted. An odd length ("0aF") or a non-hex digit ("0g") gives an
        // empty array rather than an exception.
        assertArrayEquals(byteArrayOf(10, -1), HexUtil.hexStringToByteArray("0aFF"))
        assertEquals(0, HexUtil.hexStringToByteArray("0aF").size)
        assertEquals(0, HexUtil.hexStringToByteArray("0g").size)
    }
}
