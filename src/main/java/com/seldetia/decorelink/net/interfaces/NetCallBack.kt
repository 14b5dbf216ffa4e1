/*
 * Callback interface that delivers a result code with optional raw response bytes.
 */
package com.seldetia.decorelink.net.interfaces

interface NetCallBack {
    fun onResponse(code: Int, bytes: ByteArray?)
}
