/*
 * Callback that reports a single integer state through result.
 */
package com.seldetia.decorelink.ble.interfaces

interface BleStateCallBack {
    fun result(state: Int)
}
