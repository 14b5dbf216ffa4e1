/*
 * Byte helpers for frames: a slice padded with zeros, and big-endian unsigned reads in which each
 * byte is masked with 0xFF, so negative bytes count as 128 to 255.
 */
package com.seldetia.decorelink.base.util

object ByteArrayUtil {

    /**
     * count bytes from begin; bytes past the end of src stay 0.
     */
    @JvmStatic
    fun subBytes(src: ByteArray?, begin: Int, count: Int): ByteArray {
        val bs = ByteArray(count)
        if (src != null && begin < src.size) {
            // Example: src of 3 bytes, begin 1, count 4 copies 2 bytes and gives [s1, s2, 0, 0].
            System.arraycopy(src, begin, bs, 0, minOf(count, src.size - begin))
        }
        return bs
    }

    /**
     * 两个字节拼成无符号整数，高位在前
     */
    @JvmStatic
    fun pinJie2ByteToInt(high: Byte, low: Byte): Int =
        ((high.toInt() and 0xFF) shl 8) or (low.toInt() and 0xFF)

    /**
     * 大端字节数组转Int
     */
    @JvmStatic
    fun bytesToIntBig(bytes: ByteArray): Int =
        bytes.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
}
