/*
 * Derives hash strings and a six-digit pairing code. getPairCode reverses the VIN and hashes it
 * twice with SHA-256 through the two getSHA256 overloads. It reads the first four digest bytes as
 * an integer, XORs that with an integer built from r, and folds the result into 100000..999999.
 * md5 is a standalone helper that returns lowercase hex.
 */
package com.seldetia.decorelink.base.util

import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Util {

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes; null,
     * empty input or a missing algorithm give an empty string.
     */
    fun md5(string: String?): String {
        if (string.isNullOrEmpty()) {
            return ""
        }
        try {
            val bytes = MessageDigest.getInstance("MD5").digest(string.toByteArray())
            val result = StringBuilder()
            for (b in bytes) {
                // Masking with 0xff maps a signed byte to 0..255, so -1 becomes ff, and a single
                // digit such as a is padded to 0a.
                var temp = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0" + temp
                }
                result.append(temp)
            }
            return result.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    //获取安全散列算法SHA
    fun getSHA256(str: String): ByteArray? {
        val messageDigest: MessageDigest?
        try {
            messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.reset()
            messageDigest.update(str.toByteArray(charset("UTF-8")))

            return messageDigest.digest()//digest返回的是字节
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    //获取安全散列算法SHA
    fun getSHA256(str: ByteArray?): ByteArray? {

        val messageDigest: MessageDigest?//加密类
        try {
            messageDigest = MessageDigest.getInstance("SHA-256")//获取信息摘要类，SHA-256
            messageDigest.reset()
            messageDigest.update(str)
            return messageDigest.digest()//digest返回的是字节
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取车机自身随机数
     * @return
     */
    private fun getRandom(r: ByteArray?): Int {
        // Returns -1 for null or empty r; otherwise returns the integer from
        // ByteArrayUtil.bytesToIntBig, which is also logged.
        if (r == null) {
            return -1
        }
        if (r.isEmpty()) {
            return -1
        }
        val rs = ByteArrayUtil.bytesToIntBig(r)
        LogUtil.log("当前随机数:$rs")
        return rs

    }

    /**
     * 反转vin码
     * @param vin
     * @return
     */
    private fun getVin(vin:String):String{
        return if(TextUtils.isEmpty(vin)){
            ""
        }else vin.reversed()
    }

    /**
     * 对反转后的vin码做两次SHA-256，取前4个字节转为整数
     * @param vin
     * @return
     */
    private fun getSHA256Bytes(vin:String):Int{
        if(TextUtils.isEmpty(vin)){
            return 0
        }
        val reversedVin=getVin(vin)
        // The 32-byte first digest is hashed again as raw bytes, and only the first 4 bytes of the
        // second digest form the integer.
        val firstDigest=getSHA256(reversedVin)
        val secondDigest=getSHA256(firstDigest)
        val firstBytes=ByteArrayUtil.subBytes(secondDigest,0,4)
        return ByteArrayUtil.bytesToIntBig(firstBytes)
    }

    /**
     * 获取配对码
     * @param vin
     * @return
     */
    fun getPairCode(r:ByteArray?, vin: String): Int {
        // An empty VIN returns 0 without reading r.
        if(TextUtils.isEmpty(vin)){
            return 0
        }
        val random=getRandom(r)
        val sha=getSHA256Bytes(vin)
        var code=sha xor random
        // Keeping the low 24 bits makes the value non-negative before the modulo. For example,
        // 0x12345 gives 74565, which is below 100000, so 174565 is returned; every other path ends
        // with six digits.
        code=(code and 0x00FFFFFF) % 1000000
        if (code < 100000) {
            code += 100000
        }
        LogUtil.log("配对码已生成")
        return code
    }
}
