/*
 * Carries a numeric code, a byte array and a length as one value; equality and hashing cover all
 * three fields.
 */
package com.seldetia.decorelink.sdk.bean

data class NetResponseBean(
    var code: Int = 0,
    var arr: ByteArray,
    var len: Int = 0
) {
    // Byte arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetResponseBean

        if (code != other.code) return false
        if (!arr.contentEquals(other.arr)) return false
        if (len != other.len) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // Combines the same three fields that equals compares, so beans holding identical bytes
        // always share a hash.
        result = 31 * result + arr.contentHashCode()
        result = 31 * result + len
        return result
    }
}
