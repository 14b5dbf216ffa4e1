/*
 * Turns a byte buffer of fixed-length vehicle key records into DLICCEKey objects that can be
 * passed between Android components as Parcelable. parseKeys cuts the buffer into keyMAX-byte
 * records and hands each one to the secondary constructor. That constructor slices the record into
 * fifteen fields of fixed width and turns each into a string, number or flag. verifyKey then
 * checks the decoded fields. equals and hashCode are written by hand so that kpre is compared by
 * its content.
 */
package com.seldetia.decorelink.sdk.bean.keys

import android.os.Parcelable
import com.seldetia.decorelink.base.util.ByteArrayUtil
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.LogUtil
import kotlinx.parcelize.Parcelize

@Parcelize
data class DLICCEKey(
    var kpre: ByteArray? = null,
    var irr: String? = null,
    var startTime: String? = "",
    var endTime: String? = "",
    var vin: String = "",
    var deviceID: String? = null,
    var style: Int = 0x00,
    var keySlot: Int = 0,
    var offLineTime: Int = 0,
    var parentKeyID: String? = null,
    var keyID: String = "",
    var userID: String? = null,
    var isActivation: Boolean = false,
    var personalInfo: Int = 0,
    var bleMac: String? = null
) : Parcelable {
    companion object {

        /**
         * Total record length of 151 bytes. It equals the sum of fieldWidths in the constructor,
         * where the last 12 covers the final 6 + 6 here. Both must change together or every record
         * after the first is read misaligned.
         */
        var keyMAX = 6 + 16 + 16 + 16 + 17 + 16 + 14 + 1 + 16 + 1 + 2 + 16 + 1 + 1 + 6 + 6

        /**
         * 解析车钥匙列表
         */
        @JvmStatic
        fun parseKeys(keyBytes: ByteArray?): ArrayList<DLICCEKey> {
            // A null buffer gives an empty list rather than an exception.
            if (keyBytes == null) {
                LogUtil.log("钥匙数据为空")
                return ArrayList()
            }
            // A buffer shorter than one full record also gives an empty list.
            if (keyBytes.size < keyMAX) {
                LogUtil.log("钥匙结构长度小于最大长度，长度为：${keyBytes.size}")
                return ArrayList()
            }
            val list = arrayListOf<DLICCEKey>()

            var number = 0
            var i = 0
            // Steps through the buffer keyMAX bytes at a time, so a 302-byte buffer yields records
            // at offsets 0 and 151.
            while (i < keyBytes.size) {
                val key = DLICCEKey(ByteArrayUtil.subBytes(keyBytes, i, keyMAX))
                // Keys with style 1 are inserted at index 0 so they lead the list. With several of
                // them, the last one parsed ends up first.
                if (key.style == 1) {
                    list.add(0, key)
                } else {
                    list.add(key)
                }

                // number only labels the log lines and ends equal to list.size.
                number++
                LogUtil.log(String.format("第%d把钥匙数据：%s", number, key.toString()))
                i += keyMAX
            }

            LogUtil.log(String.format("共%d把钥匙", list.size))
            return list
        }
    }

    /**
     * keyInfoByte 单把钥匙的字节
     */
    constructor(keyInfoByte: ByteArray) : this() {
        // Field widths in bytes, in wire order, paired index by index with fieldNames below. Both
        // arrays must change together.
        val fieldWidths = intArrayOf(
            6,
            16,
            16,
            16,
            17,
            16,
            14,
            1,
            16,
            1,
            2,
            16,
            1,
            1,
            12
        )

        val fieldNames = arrayOf(
            "KPRE",
            "IRR",
            "STARTTIME",
            "ENDTIME",
            "VIN",
            "DEVICEID",
            "USERID",
            "STYLE",
            "PARENTKEYID",
            "KEYSLOT",
            "OFFLINETIME",
            "KEYID",
            "ISACTIVATION",
            "PERSONAL",
            "bleMac"
        )

        // len is the running offset into the record. For example, IRR starts at 6 and STARTTIME at
        // 22, and after the loop len is 151.
        val map = HashMap<String, ByteArray?>()
        var len = 0
        for (i in fieldWidths.indices) {
            map[fieldNames[i]] = ByteArrayUtil.subBytes(keyInfoByte, len, fieldWidths[i])
            len += fieldWidths[i]
        }
        kpre = map["KPRE"]
        irr = HexUtil.toHexString(map["IRR"])
        startTime = getString(map["STARTTIME"])
        endTime = getString(map["ENDTIME"])
        vin = getString(map["VIN"])
        // NUL bytes are stripped from deviceID, userID, parentKeyID and keyID only. startTime,
        // endTime, vin and bleMac keep any padding bytes.
        deviceID = getString(map["DEVICEID"]).replace("\u0000", "")
        userID = getString(map["USERID"]).replace("\u0000", "")
        // Byte.toInt sign-extends, so a byte of 0x80 or above becomes negative and verifyKey
        // rejects the key. The same holds for keySlot.
        style = map["STYLE"]?.get(0)?.toInt() ?: 0
        parentKeyID = getString(map["PARENTKEYID"]).replace("\u0000", "")
        keySlot = map["KEYSLOT"]?.get(0)?.toInt() ?: 0
        // A missing slice gives 0. Otherwise the two bytes are combined by pinJie2ByteToInt.
        offLineTime = (map["OFFLINETIME"] ?: byteArrayOf())
            .run {
                if (this.isEmpty()) {
                    0
                } else {
                    ByteArrayUtil.pinJie2ByteToInt(this[0], this[1])
                }
            }
        keyID = getString(map["KEYID"]).replace("\u0000", "")
        // Only the exact value 0x31 counts as activated. Any other value, or a missing slice,
        // gives false.
        isActivation = map["ISACTIVATION"]?.get(0)?.toInt() == 0x31
        personalInfo = map["PERSONAL"]?.get(0)?.toInt() ?: 0
        bleMac = getString(map["bleMac"])
    }

    /**
     * 验证当前钥匙是否可用
     */
    fun verifyKey(): Boolean {
        // kpre?.isEmpty() != false is true for both a null and an empty kpre. A key is therefore
        // valid only when kpre has bytes, keyID is non-empty, and style and keySlot are both above
        // zero.
        return !(kpre?.isEmpty() != false
                || keyID.isEmpty()
                || style <= 0
                || keySlot <= 0)
    }

    private fun getString(bytes: ByteArray?): String {
        // A null slice becomes an empty string. The bytes are decoded with Kotlin's default UTF-8.
        return (bytes ?: byteArrayOf()).run { String(this) }
    }

    override fun toString(): String {
        // kpre is printed only as its length, for example "[6 bytes]", or as null. parseKeys logs
        // this string for every key.
        return "ICCEKeyInfo(" +
                "kpre=${kpre?.let { "[${it.size} bytes]" }}, " + // KPRE
                "irr=$irr, " + // IRR
                "startTime=$startTime, " + // 起始时间
                "endTime=$endTime, " + // 结束时间
                "vin='$vin', " + // VIN码
                "deviceID=$deviceID, " + // 设备唯一标识
                "style=$style, " + // 钥匙类型
                "keySlot=$keySlot, " + // 钥匙槽位
                "offLineTime=$offLineTime, " + // 离线时间
                "parentKeyID=$parentKeyID, " + // 父钥匙编号
                "keyID='$keyID', " + // 钥匙编号
                "userID=$userID, " + // 用户标识
                "isActivation=$isActivation, "+ // 钥匙激活状态
                "personalInfo=$personalInfo, "+ // 个性化内容
                "bleMac=$bleMac"+ // 蓝牙地址
                ")"
    }

    /**
     * Overridden because generated data class equality compares ByteArray fields by reference.
     * Here kpre is compared by content, and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DLICCEKey

        if (kpre != null) {
            if (other.kpre == null) return false
            if (!(kpre contentEquals other.kpre)) return false
        } else if (other.kpre != null) return false
        if (irr != other.irr) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (vin != other.vin) return false
        if (deviceID != other.deviceID) return false
        if (style != other.style) return false
        if (keySlot != other.keySlot) return false
        if (offLineTime != other.offLineTime) return false
        if (parentKeyID != other.parentKeyID) return false
        if (keyID != other.keyID) return false
        if (userID != other.userID) return false
        if (isActivation != other.isActivation) return false
        if (personalInfo != other.personalInfo) return false
        if (bleMac != other.bleMac) return false

        return true
    }

    override fun hashCode(): Int {
        // Covers the same fields as equals, with kpre hashed by contentHashCode, so equal keys
        // always hash equally. A new field must be added to both methods.
        var result = kpre?.contentHashCode() ?: 0
        result = 31 * result + (irr?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + vin.hashCode()
        result = 31 * result + (deviceID?.hashCode() ?: 0)
        result = 31 * result + style
        result = 31 * result + keySlot
        result = 31 * result + offLineTime
        result = 31 * result + (parentKeyID?.hashCode() ?: 0)
        result = 31 * result + keyID.hashCode()
        result = 31 * result + (userID?.hashCode() ?: 0)
        result = 31 * result + isActivation.hashCode()
        result = 31 * result + personalInfo
        result = 31 * result + (bleMac?.hashCode() ?: 0)
        return result
    }
}
