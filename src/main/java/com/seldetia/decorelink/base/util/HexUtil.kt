/*
 * Converts between byte arrays and hex text. Both directions return an empty result instead of
 * throwing on bad input.
 */
package com.seldetia.decorelink.base.util

object HexUtil {
    @JvmStatic
    fun toHexString(byteArray: ByteArray?): String {
        return try {
            // Each byte becomes two lowercase digits, with negative bytes shown as their unsigned
            // value: [0x0A, -1] gives "0aff".
            byteArray?.joinToString("") { "%02x".format(it) } ?: ""
        } catch (e: Exception) {
            LogUtil.log("byteArray转16进制字符串失败")
            ""
        }
    }

    private fun Char.toDigit(radix: Int): Int {
        return when (this) {
            in '0'..'9' -> this - '0'
            in 'a'..'f', in 'A'..'F' -> this.lowercaseChar().code - 'a'.code + 10
            else -> throw IllegalArgumentException("Invalid hex digit $this")
        }
    }
    /**
     * Reads digits in pairs, high nibble first. For example, "0aFF" gives [10, -1], because 15 shl
     * 4 plus 15 is 255, which wraps to -1. An odd length or a non-hex character yields an empty
     * array.
     */
    fun hexStringToByteArray(hexString: String): ByteArray {
        try {
            val len = hexString.length
            require(len % 2 == 0) { "Hex string must have even number of characters" }

            val byteArray = ByteArray(len / 2)
            for (i in 0 until len step 2) {
                val firstDigit = hexString[i].toDigit(16)
                val secondDigit = hexString[i + 1].toDigit(16)
                byteArray[i / 2] = ((firstDigit shl 4) + secondDigit).toByte()
            }
            return byteArray
        }catch (e: Exception) {
            return ByteArray(0)
        }

    }
}
