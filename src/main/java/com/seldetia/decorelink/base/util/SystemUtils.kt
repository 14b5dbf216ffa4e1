/*
 * Gathers device and app information. getFinalImei returns an identifier stored under
 * Constants.imei through SaveByShareUtil. When none is stored, getNewImei builds one from the
 * time, the Wi-Fi or Bluetooth address, the Android ID and a UUID derived from Build fields, then
 * hashes it with toEnc and saves it, so later calls return the same value. The other functions are
 * independent: version lookups, a phone-number pattern check, a BLE and location-service check
 * that can open settings, and screen size.
 */
package com.seldetia.decorelink.base.util

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Size
import android.widget.Toast
import com.seldetia.decorelink.Constants
import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Random
import java.util.UUID
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

@SuppressLint("HardwareIds")
object SystemUtils {

    /**
     * 获取手机IMEI号
     * 需要系统级权限
     * @param context
     * @return
     */
    private fun getDeviceId(context: Context): String {
        //获取IMEI号
        var szImei: String
        val telephonyMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any failure reading deviceId, such as a missing permission, yields an empty string.
        try {
            //实例化TelephonyManager对象
            szImei = telephonyMgr.deviceId
        } catch (e: Exception) {
            szImei = ""
        }
        return szImei
    }

    /**
     * 获取AndroidId
     */
    private fun getAndroidId(context: Context): String {
        // The !! makes a null ANDROID_ID throw instead of being returned.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)!!
    }

    /**
     * 获取手机MAC地址及蓝牙地址---各个硬件都有自己的MAC地址，包括蓝牙、WIFI
     *
     * @param context
     * @return
     */
    private fun getMac(context: Context): String {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val mac = wm.connectionInfo.macAddress
        // When the Bluetooth adapter is null, the template appends the text null after the
        // underscore.
        return mac + "_" + BluetoothUtils.bluetoothAdapter?.address
    }

    /**
     * 获取手机WIFI MAC地址，低版本获取蓝牙地址
     *
     * @return
     */
    private fun getWifiAddress(): String {
        var wifiMac: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val all = Collections.list(NetworkInterface.getNetworkInterfaces())
                val macText = StringBuilder()

                for (nif in all) {
                    // Only the wlan0 interface contributes; if no such interface exists, the
                    // result is an empty string.
                    if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                    val macBytes = nif.hardwareAddress
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, and the
                        // trailing colon is dropped below, so bytes 0x02 and 0xAB give 02:AB.
                        macText.append(String.format("%02X:", b))
                    }
                    if (macText.length > 0) {
                        macText.deleteCharAt(macText.length - 1)
                    }
                }
                wifiMac = macText.toString()
            } catch (ex: Exception) {
                LogUtil.log("获取WifiAddress失败" + ex.message)
                wifiMac = ""
            }

        } else {
            // Below API 22 the Bluetooth adapter address is used instead, or an empty string when
            // there is no adapter.
            wifiMac = BluetoothUtils.bluetoothAdapter?.address ?: ""
        }

        return wifiMac
    }

    /**
     * 经处理后的手机信息
     *
     * @return
     */
    private fun getMoreInfo(): String {
        // The plus chain is string concatenation, so each hashCode % 10 appends its digits,
        // including a minus sign for a negative hash; for example, 95 followed by 3 and -7 gives
        // 953-7.
        val devIDShort = "95" +
                Build.BOARD!!.hashCode() % 10 + Build.BRAND.hashCode() % 10 +
                Build.SUPPORTED_ABIS.size % 10 + Build.DEVICE!!.hashCode() % 10 +
                Build.DISPLAY!!.hashCode() % 10 + Build.HOST!!.hashCode() % 10 +
                Build.ID!!.hashCode() % 10 + Build.MANUFACTURER.hashCode() % 10 +
                Build.MODEL!!.hashCode() % 10 + Build.PRODUCT!!.hashCode() % 10 +
                Build.TAGS!!.hashCode() % 10 + Build.TYPE!!.hashCode() % 10 +
                Build.USER!!.hashCode() % 10
        var serial: String?
        try {
            // Build.SERIAL is read by reflection. If that throws, the fixed text serial is hashed
            // in its place, so a UUID is still returned.
            serial = Build::class.java.getField("SERIAL").get(null)?.toString() ?: ""
            //转成uuid
            return UUID(devIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (exception: Exception) {
            serial = "serial" // 随便一个初始化
            return UUID(devIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        }

    }



    /**
     * 获取手机品牌
     * @return
     */
    val brand: String
        get() =  Build.BRAND

    /**
     * 获取手机型号
     * @return
     */
    val model: String
        get() =  Build.MODEL

    fun getFinalImei(context: Context): String? {
        // The stored value is read with an empty-string default, and an empty result triggers
        // generating and saving a new identifier.
        var code = SaveByShareUtil.getSaveHelper(context).getSharedPreference(Constants.imei,"") as String?
        if (TextUtils.isEmpty(code)) {
            code = getNewImei(context)
        }
        return code
    }

    /**
     * 获取手机唯一标识码
     *
     * @return
     */
    private fun getNewImei(context: Context): String {
        val wifiAddress = getWifiAddress()
        val androidId = getAndroidId(context)

        // Adding 0 to 9 to the current milliseconds makes each generation differ, so the
        // identifier stays stable only because it is persisted.
        val timeId = (System.currentTimeMillis() + Random().nextInt(10)).toString()
        val tag = timeId + wifiAddress + androidId + getMoreInfo()
        val code = toEnc(tag)
        SaveByShareUtil.getSaveHelper(context).put(Constants.imei,code)
        return code
    }

    /**
     * SHA-256加密：
     * @param text
     * @return 加密后的字符串
     */
    @JvmOverloads
    fun toEnc(text: String, count: Int = 16): String {
        // Returns the first count hex characters of the SHA-256 digest of the text's UTF-8 bytes.
        // The full digest is 64 characters, so the default of 16 keeps 8 bytes.
        var encodestr = ""
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(text.toByteArray(charset("UTF-8")))
            encodestr = byte2Hex(messageDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return encodestr.substring(0, count)
    }

    /**
     * 将byte转为16进制
     *
     * @param bytes
     * @return
     */
    private fun byte2Hex(bytes: ByteArray): String {
        val stringBuffer = StringBuffer()
        for (i in 0 until bytes.size) {
            // Masking with 0xFF maps negative bytes to 128..255, and one-digit values get a
            // leading zero, so 0x05 becomes 05.
            val temp = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (temp.length == 1) {//1得到一位的进行补0操作
                stringBuffer.append("0")
            }
            stringBuffer.append(temp)
        }
        return stringBuffer.toString()
    }

    /**
     * 验证手机号
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    @Throws(PatternSyntaxException::class)
    fun isChinaPhoneLegal(str: String): Boolean {
        // Accepts exactly 11 digits: a three-digit prefix from the listed ranges, then 8 digits.
        // For example, 13812345678 matches, but 14312345678 does not, because 14 allows only 4 to
        // 9 next.
        val regExp = "^((13[0-9])|(14[4-9])|(15([0-3]|[5-9]))|16[67]|(18[0-9])|(19([0-9]))|(17([0-8])))\\d{8}\$"
        return Pattern.compile(regExp).matcher(str).matches()
    }

    /**
     * 获取版本号
     */
    fun getVersionCode(mContext: Context): Int {
        var versionCode = 0
        try {
            // versionCode stays 0 when the package lookup fails.
            versionCode = mContext.packageManager.getPackageInfo(
                    mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * 返回当前程序版本名
     */
    fun getVerName(context: Context): String {
        var verName = ""
        try {
            // A null versionName becomes an empty string, the same result as a failed lookup.
            verName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }

    /**
     * 检查设备是否支持BLE及位置信息服务是否开启，若位置信息服务未开启则提示并跳转到设置页
     */
    fun checkBleAndLocationSwitch(context:Activity,code:Int,locationCode:Int):Boolean{
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        val bluetoothManager=context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter
        // A device without BLE returns false before location is checked.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false
        }
        //检查位置信息服务是否开启
        val locService = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locService.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val netEnabled = locService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Location counts as on if either the GPS or the network provider is enabled. If both are
        // off, a toast is shown, the location settings screen is started with locationCode as the
        // request code, and false is returned.
        if (!gpsEnabled && !netEnabled) {
            Toast.makeText(context, "请开启定位服务！", Toast.LENGTH_SHORT).show()
            context.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationCode)
            return false
        }
        return true
    }


    fun getScreenReact(context:Activity):Size{
        val outMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(outMetrics)
        // The size is in pixels from the default display's metrics, width first.
        return Size(outMetrics.widthPixels, outMetrics.heightPixels)
    }

}
