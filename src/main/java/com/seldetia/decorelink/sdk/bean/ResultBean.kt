package com.seldetia.decorelink.sdk.bean

import com.seldetia.decorelink.sdk.callback.enmu.CmdType

data class ResultBean(
    var type: Int = 0,
    var result_flag: Int = -1,
    var code: Int = 0,
    var msg: String? = null,
    var value: ByteArray = ByteArray(0)
){
    /**
     * Reads the raw type through CmdType.of, so callers get an enum while the stored field stays
     * an Int.
     */
    val cmdType: CmdType
        get()= CmdType.of(type)
    /**
     * Stores only the numeric code, so cmdType afterwards returns whatever CmdType.of maps that
     * code to.
     */
    fun setType(type:CmdType) {
        this.type = type.type
    }

    // Byte arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResultBean

        if (type != other.type) return false
        if (!value.contentEquals(other.value)) return false
        if (result_flag != other.result_flag) return false
        if (msg != other.msg) return false
        if (code != other.code) return false

        return true
    }

    /**
     * Uses contentHashCode to stay consistent with the content-based equals; equal beans hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + value.contentHashCode()
        result = 31 * result + result_flag
        result = 31 * result + code
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }
 }
